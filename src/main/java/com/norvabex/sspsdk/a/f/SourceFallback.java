package com.norvabex.sspsdk.a.f;

import unnamed.MediaPlayerWrapper;

/**
 * p.w: the order's H.264 video, kept to replace its H.265 one when that fails to play.
 */
public class SourceFallback {
    public final MediaPlayerWrapper player;
    public final String url;

    public SourceFallback(MediaPlayerWrapper player, String url) {
        this.player = player;
        this.url = url;
    }

    /**
     * Told of an error before the recovery is decided: resets the player so it takes a new source.
     */
    public void u() {
        player.reset2();
    }
}
