package unnamed;

import android.animation.ObjectAnimator;
import android.view.View;

public final class ViewAnimator {
    private ViewAnimator() {
    }

    /**
     * Animates a float property of the view from one value to another.
     */
    public static void animate(View target, String property, float from, float to, long durationMs) {
        ObjectAnimator.ofFloat(target, property, from, to).setDuration(durationMs).start();
    }
}
