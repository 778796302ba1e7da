package com.norvabex.sspsdk.ad.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norvabex.sspsdk.component.button.DownloadButtonView;

import unnamed.AdSession;
import unnamed.ViewState;

/**
 * The card shown beside or under the rewarded video and, when it ends, as its end card.
 */
@SuppressLint("ViewConstructor")
public abstract class BaseCardView extends ConstraintLayout implements View.OnClickListener {
    protected final Context activity;
    protected DownloadButtonView downloadButton;
    protected AdListener adListener;
    protected boolean autoOpen;

    /**
     * Receives the card's events; the reward card hands its own (RewardCardView.CardListener).
     */
    public interface AdListener {
        default void onCardEvent(String event) {
        }
    }

    public BaseCardView(Context context, AdSession session) {
        super(context);
        activity = context;
        setBackgroundColor(Color.WHITE);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void setAutoOpen(boolean autoOpen) {
        this.autoOpen = autoOpen;
    }

    public abstract void setRewardEnabled(boolean enabled);

    /**
     * Lays the card out for a phase of the video (View.INVISIBLE: while it plays, View.GONE: its end)
     * and keeps the card shown.
     */
    public void updateVisibility(int visibility, ViewState cardType) {
        onStateChanged(visibility, cardType);
        setVisibility(VISIBLE);
    }

    public abstract void onStateChanged(int visibility, ViewState cardType);

    public void dispatchEvent(String event) {
        if (adListener != null) {
            adListener.onCardEvent(event);
        }
    }

    public void onTimerEvent(int mode) {
    }

    /**
     * @return true when the card used the Back key itself
     */
    public boolean handleBackPressed() {
        return false;
    }

    public void onClose() {
    }

    public void destroy() {
        removeAllViews();
    }
}
