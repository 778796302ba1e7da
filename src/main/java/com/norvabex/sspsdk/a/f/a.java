package com.norvabex.sspsdk.a.f;

import unnamed.Logger;

/**
 * Run on the background executor when the video size changes: logs the new size.
 */
public class a implements Runnable {
    private final p$a callback;
    private final int width;
    private final int height;

    public a(p$a callback, int width, int height) {
        this.callback = callback;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        Logger.d("ssp_player", p.m(callback.this$0).i0() + ", video size: " + width + "x" + height, null);
    }
}
