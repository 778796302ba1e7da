/*
 * Converts between density-independent sizes and pixels, reads screen and status bar sizes, and
 * adjusts views: rounded-corner clipping, a larger touch area set on the parent, and matching text
 * and link colors. Every method is static and keeps no state, reading metrics from the given
 * context on each call.
 */
package unnamed;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 尺寸工具
 */
public final class DimensUtils {
    private DimensUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        // The result is rounded to the nearest pixel: at density 2.75, 12dp gives exactly 33px and
        // 1dp gives 2.75, which rounds to 3.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** 按系统字体缩放调整文字大小 (setTextSize用dip单位时) */
    public static float scaleTextSize(Context context, float size) {
        // A font scale of 1.3 turns 14 into 18.2.
        return size * context.getResources().getConfiguration().fontScale;
    }

    /** 把视图裁剪成圆角, 半径为0时取消 */
    public static void setCornerRadius(View view, final float radius) {
        // A zero or negative radius goes back to the background's outline with clipping off, which
        // undoes an earlier call.
        if (radius <= 0) {
            view.setClipToOutline(false);
            view.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // The size is read whenever the outline is computed, not fixed when the provider
                // is set.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Gives 0 when the platform has no such dimension.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** 含系统栏在内的整个屏幕高度 */
    public static float getSystemBarHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /** 扩大视图的点击区域 (像素) */
    public static void expandTouchArea(final View view, final int left, final int top, final int right, final int bottom) {
        // This runs as a posted task so the hit rect is read after layout, when it is no longer
        // empty.
        view.post(() -> {
            // Only a parent that is a View can hold a TouchDelegate, so a view without one is
            // skipped.
            if (!(view.getParent() instanceof View)) {
                return;
            }
            Rect area = new Rect();
            view.getHitRect(area);
            // A hit rect of (10,10,50,50) widened by 5 on every side becomes (5,5,55,55). The
            // parent holds one delegate, so this replaces any earlier one.
            area.set(area.left - left, area.top - top, area.right + right, area.bottom + bottom);
            ((View) view.getParent()).setTouchDelegate(new TouchDelegate(area, view));
        });
    }

    /** 文字和其中链接的颜色 */
    public static void applyColor(TextView view, int color) {
        view.setTextColor(color);
        view.setLinkTextColor(color);
    }
}
