/*
 * Pops a bar over the reward card that shows the order's button title and, for a positive time,
 * the seconds left; a click on it reaches the card as a button-area ad click. start() builds and
 * adds the bar once, then run() ticks on the main-thread handler each second until the time is
 * used up, when destroy() removes the bar and the listener is told. pause() and start() stop and
 * resume the ticks without losing the time left, and after destroy() the bar never shows again.
 */
package com.norvabex.sspsdk.ad.card;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.norvabex.sspsdk.R;

import unnamed.AdClickEvent;
import unnamed.AdOrder;
import unnamed.AdTextUtils;
import unnamed.ClickArea;
import unnamed.DimensUtils;

/**
 * A bar popped over the playing reward card that invites a click on the ad with the order's button title.
 * With a time it counts the seconds down and goes away at zero; with -1 it stays until the card closes.
 */
public abstract class CountdownTimer implements Runnable {
    /**
     * Told when a timed bar has run out.
     */
    public interface Listener {
        default void onFinish() {
        }
    }

    protected final RewardCardView card;
    protected final AdOrder ad;
    protected int remainingMs;
    protected TextView popView;
    protected boolean destroyed;
    private Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * durationMs is kept as the time left; -1 or 0 gives a bar with no count and no ticks.
     */
    protected CountdownTimer(RewardCardView card, AdOrder ad, int durationMs) {
        this.card = card;
        this.ad = ad;
        this.remainingMs = durationMs;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Shows the bar and (re)starts the count; does nothing once destroyed.
     */
    public void start() {
        if (destroyed) {
            return;
        }
        if (popView == null) {
            popView = new TextView(card.getContext());
            popView.setId(View.generateViewId());
            popView.setTextColor(Color.WHITE);
            popView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            popView.setBackgroundColor(ContextCompat.getColor(card.getContext(), R.color.f2));
            int padding = DimensUtils.dpToPx(card.getContext(), 10);
            popView.setPadding(2 * padding, padding, 2 * padding, padding);
            popView.setOnClickListener(v -> card.onAdClick(new AdClickEvent.Builder().setView(v)
                    .setClickArea(ClickArea.BUTTON).setViewInfo(AdTextUtils.getViewInfo(v)).build()));
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            // The bar sits centred on the card's R.id.lf view, 60 dp above its bottom edge.
            params.leftToLeft = params.rightToRight = params.bottomToBottom = R.id.lf;
            params.bottomMargin = DimensUtils.dpToPx(card.getContext(), 60);
            card.addView(popView, params);
        }
        showText();
        // Removing any pending tick first keeps a repeated start() from running two chains of
        // ticks that would count twice as fast.
        handler.removeCallbacks(this);
        if (remainingMs > 0) {
            handler.postDelayed(this, 1000);
        }
    }

    public void pause() {
        handler.removeCallbacks(this);
    }

    public void destroy() {
        destroyed = true;
        pause();
        if (popView != null) {
            card.removeView(popView);
        }
    }

    @Override
    public void run() {
        // Each tick takes a whole second off, e.g. 5000 ms runs 4000, 3000, 2000, 1000 and ends on
        // the fifth tick.
        remainingMs -= 1000;
        if (remainingMs <= 0) {
            // The bar is removed before the listener hears of the end.
            destroy();
            if (listener != null) {
                listener.onFinish();
            }
            return;
        }
        showText();
        handler.postDelayed(this, 1000);
    }

    private void showText() {
        // The count rounds up, so 4500 ms reads 5s; a bar with no time left shows just the title.
        popView.setText(remainingMs > 0 ? ad.getButtonTitle() + "  " + (remainingMs + 999) / 1000 + "s" : ad.getButtonTitle());
    }
}
