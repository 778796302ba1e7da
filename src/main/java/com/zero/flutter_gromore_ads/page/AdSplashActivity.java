/*
 * Builds the splash page in code, then runs the splash ad through the plug-in's ad bridge. The
 * root holds a full-size ad container and, over it at the bottom, a progress bar with a caption,
 * styled from the intent extras. Each ad event goes on to Dart through the plug-in delegate. An
 * onShow event fills the bar, and any other event closes the page. If the delegate or its bridge
 * is gone, the page closes before any ad is requested.
 */
package com.zero.flutter_gromore_ads.page;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cssq.ad.SQAdBridge;

import java.lang.ref.WeakReference;
import java.util.Map;

import kotlin.Unit;
import kotlin.text.StringsKt;
import unnamed.PluginDelegate;

/**
 * 开屏广告页: shows the splash ad through the ad bridge over the given background (a drawable name
 * or a colour), with a progress bar styled by the extras, sends the ad's events with its adUUID to
 * Dart and closes when the ad ends.
 */
public class AdSplashActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        String background = extra("backgroundResource");
        // The background extra is first looked up as a drawable name in this app's package, and
        // getIdentifier gives 0 when there is none. An empty extra skips the lookup. A value such
        // as "#FF0000" matches no drawable, so it falls through to the colour parse below. A value
        // that is neither leaves the root with no background.
        int backgroundId = background.isEmpty() ? 0 : getResources().getIdentifier(background, "drawable", getPackageName());
        if (backgroundId != 0) {
            root.setBackgroundResource(backgroundId);
        } else if (color(background) != null) {
            root.setBackgroundColor(color(background));
        }
        // The ad container is added first, so the progress box added later draws on top of the ad.
        FrameLayout adContainer = new FrameLayout(this);
        root.addView(adContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout progressBox = new LinearLayout(this);
        progressBox.setOrientation(LinearLayout.VERTICAL);
        progressBox.setGravity(Gravity.CENTER_HORIZONTAL);
        // The horizontal style attribute gives a determinate bar, so setProgress(getMax()) below
        // shows it full.
        ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        if (color(extra("progressColor")) != null) {
            progress.setProgressTintList(ColorStateList.valueOf(color(extra("progressColor"))));
        }
        if (color(extra("progressBackgroundColor")) != null) {
            progress.setProgressBackgroundTintList(ColorStateList.valueOf(color(extra("progressBackgroundColor"))));
        }
        TextView progressText = new TextView(this);
        progressText.setText(extra("progressText"));
        if (color(extra("progressTextColor")) != null) {
            progressText.setTextColor(color(extra("progressTextColor")));
        }
        progressBox.addView(progress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progressBox.addView(progressText);
        FrameLayout.LayoutParams boxParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // toIntOrNull gives null for an empty or non-numeric extra, and the margin is then 0.
        // Otherwise the value is in dp: "24" on a screen with density 3 becomes 72 px.
        Integer marginBottom = StringsKt.toIntOrNull(extra("progressMarginBottom"));
        boxParams.bottomMargin = marginBottom == null ? 0 : (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, marginBottom, getResources().getDisplayMetrics());
        root.addView(progressBox, boxParams);
        setContentView(root);

        // The delegate is held only weakly, so it may already be gone. Each step here allows for
        // null before the bridge is used.
        WeakReference<PluginDelegate> ref = PluginDelegate.Companion.getInstanceRef();
        PluginDelegate delegate = ref != null ? ref.get() : null;
        SQAdBridge bridge = delegate != null ? delegate.getAdBridge() : null;
        if (bridge == null) {
            finish();
            return;
        }
        // Both the delegate and the progress views are captured by the callback, which outlives
        // onCreate.
        bridge.startSplash(this, adContainer, extra("adUUID"), event -> {
            delegate.addEvent(event);
            // The cast expects the event data to be a map with an "action" key.
            Object action = ((Map<?, ?>) event.getData()).get("action");
            if ("onShow".equals(action)) {
                progress.setProgress(progress.getMax());
            } else {
                // Any action other than onShow, whatever it is, ends the page.
                finish();
            }
            // The callback is a Kotlin function type, so it has to return Unit.
            return Unit.INSTANCE;
        });
    }

    private String extra(String name) {
        String value = getIntent().getStringExtra(name);
        // A missing extra becomes "", which the isEmpty checks and color() treat as unset.
        return value != null ? value : "";
    }

    /** The colour the text names ("#RRGGBB", "#AARRGGBB" or a colour name), or null. */
    private static Integer color(String text) {
        try {
            // Empty text returns null without a parse, and an unknown colour name or a bad hex
            // makes parseColor throw, which also gives null.
            return text.isEmpty() ? null : Color.parseColor(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
