package com.norvabex.sspsdk.a.f;

import unnamed.PlayerHost;

/**
 * The controller's MediaPlayerWrapper callback: the wrapper reaches its controller through this$0.
 */
public class p$a implements PlayerHost {
    public final p this$0;

    public p$a(p controller) {
        this$0 = controller;
    }
}
