package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.norvabex.sspsdk.a.f.SourceFallback;
import com.norvabex.sspsdk.a.f.p;

/**
 * The controller p under its readable name, with the calls the card and PlayerView make.
 */
public class PlayerController extends p {
    public boolean muted = false;

    public PlayerController(Context context, String backgroundUrl) {
        AppContextHolder.setContext(context);
    }

    /**
     * Opens the order's video, H.265 first when it has one, and starts it once prepared.
     */
    public void open(AdOrder order) {
        ad = order;
        source = order.getVideoUrl();
        String h264 = order.getCreativeUrl();
        fallback = !TextUtils.isEmpty(h264) && !h264.equals(source) ? new SourceFallback(player, h264) : null;
        startRequested.set(true);
        z(this);
    }

    public void mute() {
        muted = true;
        player.setVolume(0f);
    }

    public void unmute() {
        muted = false;
        player.setVolume(1f);
    }

    /**
     * Pauses while preparing, prepared or playing; ignored in every other state.
     */
    public void pause() {
        if (state < 1 || state > 4 && state != 6) {
            return;
        }
        startRequested.set(false);
        if (prepared.get()) {
            player.pause2();
        }
        a(this, state == 6 ? 7 : 5);
        e(state);
    }

    /**
     * Resumes only what pause() paused; ignored after completion, an error or release.
     */
    public void resume() {
        if (state != 5 && state != 7) {
            return;
        }
        startRequested.set(true);
        if (!prepared.get()) {
            a(this, 1);
            return;
        }
        player.start2();
        a(this, state == 7 ? 6 : 4);
        e(state);
    }

    public void release() {
        if (state != 10) {
            a(this, 10);
            player.release2();
        }
    }

    public void onPlayerClick() {
        if (state == 4 || state == 6) {
            pause();
        } else {
            resume();
        }
    }
}
