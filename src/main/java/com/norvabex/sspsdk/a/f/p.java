package com.norvabex.sspsdk.a.f;

import com.norvabex.sspsdk.core.player.PlayerView;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AdFailureType;
import unnamed.AdOrder;
import unnamed.MediaPlayerWrapper;

/**
 * The player controller, named as MediaPlayerWrapper calls it; PlayerController adds the calls the
 * card makes. It owns a MediaPlayerWrapper and keeps the state the wrapper sets: -1 error,
 * 1 preparing, 2 prepared, 3 prepared and started, 4 playing, 5 paused, 6 / 7 buffering while
 * playing / paused, 8 completed, 9 completed with loops left, 11 finished, 10 released. e(state)
 * publishes each state to the PlayerView.
 */
public class p {
    public final p$a callback = new p$a(this);
    public final MediaPlayerWrapper player = new MediaPlayerWrapper(callback);
    public final AtomicBoolean prepared = new AtomicBoolean(false);
    public final AtomicBoolean startRequested = new AtomicBoolean(false);
    public AdOrder ad;
    public String source;
    public SourceFallback fallback;
    public PlayerView view;
    public int state = 0;
    public int loops = 0;

    public void e(int state) {
        if (state == 3) {
            player.start2();
        }
        if (view != null) {
            view.onStateChanged(state);
        }
    }

    public static void a(p controller, int state) {
        controller.state = state;
    }

    public static AtomicBoolean b(p controller) {
        return controller.prepared;
    }

    public static AdOrder m(p controller) {
        return controller.ad;
    }

    public static int q(p controller) {
        return controller.state;
    }

    public static AtomicBoolean s(p controller) {
        return controller.startRequested;
    }

    public static int u(p controller) {
        return controller.loops;
    }

    public static SourceFallback w(p controller) {
        return controller.fallback;
    }

    public static String x(p controller) {
        return controller.source;
    }

    /**
     * Switches to the fallback video (the wrapper asks only while w(controller) holds one); it is used once.
     */
    public static boolean k(p controller, String failed, AdFailureType type) {
        controller.source = controller.fallback.url;
        controller.fallback = null;
        return true;
    }

    /**
     * Opens the current source again, from preparing.
     */
    public static void z(p controller) {
        controller.prepared.set(false);
        controller.state = 1;
        controller.player.openSource(controller.ad.getIndex(), controller.source);
    }

    public static PlayerView B(p controller) {
        return controller.view;
    }
}
