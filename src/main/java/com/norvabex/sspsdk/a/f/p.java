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

    public static void a(p c, int state) {
        c.state = state;
    }

    public static AtomicBoolean b(p c) {
        return c.prepared;
    }

    public static AdOrder m(p c) {
        return c.ad;
    }

    public static int q(p c) {
        return c.state;
    }

    public static AtomicBoolean s(p c) {
        return c.startRequested;
    }

    public static int u(p c) {
        return c.loops;
    }

    public static SourceFallback w(p c) {
        return c.fallback;
    }

    public static String x(p c) {
        return c.source;
    }

    /**
     * Switches to the fallback video (the wrapper asks only while w(c) holds one); it is used once.
     */
    public static boolean k(p c, String failed, AdFailureType type) {
        c.source = c.fallback.url;
        c.fallback = null;
        return true;
    }

    /**
     * Opens the current source again, from preparing.
     */
    public static void z(p c) {
        c.prepared.set(false);
        c.state = 1;
        c.player.openSource(c.ad.getIndex(), c.source);
    }

    public static PlayerView B(p c) {
        return c.view;
    }
}
