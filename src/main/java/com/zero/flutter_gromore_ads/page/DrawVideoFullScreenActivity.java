/*
 * Fills a full-screen activity with the Draw view made by DPSdk's factory, with no further setup
 * or callbacks.
 */
package com.zero.flutter_gromore_ads.page;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.dp.DPSdk;

/**
 * 全屏 Draw 视频页: the content SDK's vertical video feed, full screen.
 */
public class DrawVideoFullScreenActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before the content, so the status bar is hidden when the
        // feed first appears.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(DPSdk.factory().createDraw(this));
    }
}
