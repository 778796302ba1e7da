/*
 * Shows a rewarded video ad as a full-screen ConstraintLayout holding a player, a
 * countdown-to-reward button, a mute toggle, a hidden close button, an ad label and an end card
 * whose size and animation depend on the resolved ViewState. The Builder supplies the activity, ad
 * order, listener, style and full-screen flag, and the constructor computes reward and skip times
 * before building, creating and placing the views in that order. Playback then drives the card
 * through the ViewEvents callbacks: onProgress grants the reward, updates the countdown, shows the
 * close label and restarts timers, while onPlayerEvent handles start, volume, completion and
 * errors. closeCard rearranges the end card once, guarded by an atomic flag, and ad clicks go
 * through onAdClick, which reports events and hands off to ClickHandler. Every host callback casts
 * the listener to QyTrueViewActivity.
 */
package com.norvabex.sspsdk.ad.card;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.button.CountdownButton;
import com.norvabex.sspsdk.component.dialog.QYExitDialog;
import com.norvabex.sspsdk.core.player.PlayerView;
import com.norvabex.sspsdk.ssp.activity.QyTrueViewActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AdClickEvent;
import unnamed.AdEventReporter;
import unnamed.AdEventType;
import unnamed.AdOrder;
import unnamed.AdSession;
import unnamed.AdTextUtils;
import unnamed.ClickArea;
import unnamed.ClickHandler;
import unnamed.DimensUtils;
import unnamed.ExitDialogListener;
import unnamed.Logger;
import unnamed.PlayerController;
import unnamed.RewardListener;
import unnamed.ViewAnimator;
import unnamed.ViewEvents;
import unnamed.ViewState;

/**
 * 卡片视图
 */
@SuppressLint("ViewConstructor")
public class RewardCardView extends ConstraintLayout implements ViewEvents, View.OnClickListener {
    public final Activity activity;
    public final AdOrder ad;
    /**
     * Every callback into the host casts this to QyTrueViewActivity, so any other RewardListener
     * implementation throws ClassCastException on the first such call.
     */
    @NonNull
    public final RewardListener listener;
    @NonNull
    public String backgroundUrl;

    /**
     * Ad length in milliseconds, compared directly with player progress in onProgress.
     */
    public final int totalDuration;

    /**
     * Seconds of playback after which the reward is granted, clamped so it is never negative.
     */
    public final int rewardAfterSeconds;

    public boolean muted;
    /**
     * Playback position in milliseconds at which the close label appears; zero makes it appear at
     * once in initViews.
     */
    public int skipTimeMs;
    public PlayerView playerView;

    /**
     * Resolved once in the constructor; its ordinal selects the branches in layoutViews and
     * closeCard, so reordering the ViewState constants changes the layout.
     */
    public final ViewState cardType;

    public ImageView soundToggle;

    public CountdownButton countdownButton;
    public ImageView closeButton;
    public CountdownTimer timer;
    public TextView adLabel;
    public SpannableStringBuilder countdownText;
    public QYExitDialog exitDialog;

    public BaseCardView endCard;

    /**
     * Built from the same ad order; supplies the style config, the exit rule checked on back press
     * and the timer mode for each playback second.
     */
    public final AdSession stateTracker;
    public PlayerController playerController;

    /**
     * Ensures the player controller is released only once, even if destroy runs again.
     */
    public boolean destroyed = false;
    /**
     * Set by the first closeCard call; a back press after that closes the ad directly instead of
     * showing the dialog.
     */
    public AtomicBoolean closeRequested = new AtomicBoolean(false);

    /**
     * True once the close label has been appended to the countdown text, which stops onProgress
     * from appending it again before completion.
     */
    public boolean countdownDone = false;

    /**
     * Set when playback starts (player event 4) and never cleared here; focus changes and back
     * presses only act on the player while it is true.
     */
    public boolean playing = false;
    public boolean autoOpen = false;

    public boolean exitEnabled = false;

    /**
     * Ensures the server verification event and onIncentiveTask fire at most once.
     */
    public boolean incentiveSent = false;
    /**
     * Shared by onProgress and the completion event; compareAndSet lets whichever reaches it first
     * call onRewarded, so the reward is never granted twice.
     */
    public final AtomicBoolean completed = new AtomicBoolean(false);

    /**
     * Once an ad click happens, onProgress stops calling startTimer.
     */
    public boolean clicked = false;
    public boolean clickable = false;

    /**
     * Touch coordinates from the last ACTION_DOWN; -999 marks that no touch has been seen yet.
     */
    public float downX = -999;
    public float downY = -999;
    public float lastX = -999;
    public float lastY = -999;
    public int downRawX = 0;
    public int downRawY = 0;
    public boolean touchRecorded = false;

    /**
     * The ad must be set on the builder, since its methods are called directly here and a null
     * order throws NullPointerException.
     */
    public RewardCardView(@NonNull Builder builder) {
        super(Builder.getActivity(builder));
        setId(R.id.lf);
        backgroundUrl = "";
        activity = Builder.getActivity(builder);
        ad = Builder.getAd(builder);
        muted = Builder.isFullScreen(builder);
        listener = Builder.getListener(builder);

        // The background value is read before initViews because the PlayerController is built with
        // it.
        backgroundUrl = ad.getCreativeObject().optString("background");

        totalDuration = ad.getDuration();
        // Example: a reward timing of -3 becomes 0, so the reward fires on the first progress
        // tick.
        rewardAfterSeconds = Math.max(ad.getRewardTiming(), 0);
        // The skip point is whichever comes first, the reward time or the ad's skip time; e.g.
        // reward 15 s and skip time 5000 give 5000 ms, while reward 3 s and skip time 5000 give
        // 3000 ms.
        skipTimeMs = Math.min(rewardAfterSeconds * 1000, ad.getSkipTime());

        stateTracker = new AdSession(Builder.getAd(builder));

        // Must run before initViews and createEndCard, because createEndCard picks the end card
        // class from cardType.
        cardType = ViewState.from(Builder.getStyle(builder), ad.getCreativeOrientation(), stateTracker.getStyleConfig());
        // The order matters: layoutViews adds the player and end card and constrains them to each
        // other's ids, so both must exist before it runs.
        initViews();
        createEndCard();
        layoutViews(cardType);

        // Focus is taken so that key events reach onKeyDown in this view.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        requestFocusFromTouch();
    }

    /**
     * Two AUTO_OPEN states get a LandscapeEndCardView and every other state an AppCardView; both
     * share the same ad order and session as this card.
     */
    public final void createEndCard() {
        if (cardType == ViewState.QY_REWARD_LANDSCAPE_IN_PORTRAIT_AUTO_OPEN || cardType == ViewState.QY_REWARD_PORTRAIT_IN_PORTRAIT_AUTO_OPEN) {
            endCard = new LandscapeEndCardView(this.activity, this.ad, this.stateTracker);
        } else {
            endCard = new AppCardView(this.activity, this.ad, this.stateTracker);
        }

        // The id is needed because the player's layout params in layoutViews refer to R.id.dd.
        endCard.setId(R.id.dd);
        // autoOpen is still false during construction, so a later setAutoOpen call forwards the
        // real value.
        endCard.setAutoOpen(autoOpen);

        endCard.setAdListener(new CardListener(this));
    }

    /**
     * The end card's listener: it carries this card, so that the end card's clicks reach it.
     */
    public static class CardListener implements BaseCardView.AdListener {
        public final RewardCardView cardView;

        public CardListener(RewardCardView cardView) {
            this.cardView = cardView;
        }

        @Override
        public void onCardEvent(String event) {
            // Events from the end card are only logged here.
            Logger.d("ssp_sdk", "card event: " + event, null);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is recorded; later move events leave lastX and lastY equal to the down
        // point.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchRecorded = true;
            downX = ev.getX();
            downY = ev.getY();
            lastX = ev.getX();
            lastY = ev.getY();
            downRawX = (int) ev.getRawX();
            downRawY = (int) ev.getRawY();
        }
        // The event is always passed on unchanged, so recording a touch never consumes it.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Creates every child view and its listeners but adds none to the layout; layoutViews does
     * that afterwards.
     */
    public void initViews() {
        playerController = new PlayerController(activity, backgroundUrl);

        playerView = new PlayerView(activity, null);
        playerView.setViewEvents(this);
        playerView.setPlayerController(playerController);
        // The player receives the total duration and skip point and reports back through this
        // view's ViewEvents methods.
        playerView.bindAd(ad, totalDuration, skipTimeMs);
        playerView.setId(R.id.kf);
        playerView.setOnClickListener(this);

        soundToggle = new ImageView(activity);
        soundToggle.setId(R.id.mf);
        // The initial icon follows the muted flag taken from the builder; mute and unmute swap the
        // same two drawables later.
        soundToggle.setImageResource(muted ? R.drawable.o5 : R.drawable.t5);
        soundToggle.setScaleType(ImageView.ScaleType.FIT_CENTER);
        soundToggle.setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.h5);
            soundToggle.setForeground(drawable);
        }
        // Stays hidden until playback starts (player event 4).
        soundToggle.setVisibility(GONE);


        countdownButton = new CountdownButton(activity, false);
        countdownButton.setId(R.id.fd);
        countdownText = new SpannableStringBuilder();
        String countDownTitle = ad.getCountDownTitle();
        // An empty countdown title falls back to a default reward prompt in Chinese.
        if (TextUtils.isEmpty(countDownTitle)) {
            countDownTitle = "s后可领取奖励";
        }
        // Always true after the fallback above, so the icon is always appended.
        if (!TextUtils.isEmpty(countDownTitle)) {
            countdownText.append(countDownTitle + " ");
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.i5);

            // The icon is sized to 17 dp square before it is wrapped in a span.
            drawable.setBounds(0, 0, DimensUtils.dpToPx(getContext(), 17), DimensUtils.dpToPx(getContext(), 17));
            ImageSpan imageSpan = new ImageSpan(drawable);
            // The span covers only the trailing space that was just appended, so the icon draws in
            // place of that space; e.g. a 7-character title gives 8 characters and the span covers
            // index 7 to 8.
            countdownText.setSpan(imageSpan, countdownText.length() - 1, countdownText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // With a skip point of zero the close label is added before the countdown even starts.
        if (skipTimeMs == 0) {
            showCloseLabel();
        }
        countdownButton.setHighlightColor(getResources().getColor(android.R.color.transparent));
        countdownButton.setLabel(countdownText);
        // Example: a 30000 ms ad rewarded at 15 s starts at 15, while a 10000 ms ad rewarded at 15
        // s starts at 10.
        countdownButton.setCountdown(Math.min(totalDuration / 1000, rewardAfterSeconds));

        countdownButton.setTextColor(Color.WHITE);
        countdownButton.setGravity(Gravity.CENTER);
        countdownButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.d2));
        countdownButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimensUtils.scaleTextSize(getContext(), 13));
        // clickable is always false at this point, so the button itself is not clickable; the
        // close label span is handled by the movement method set in showCloseLabel.
        countdownButton.setClickable(clickable);

        countdownButton.setOnClickListener(this);

        closeButton = new ImageView(activity);
        closeButton.setId(R.id.if__2);
        closeButton.setImageResource(R.drawable.V5);
        closeButton.setScaleType(ImageView.ScaleType.CENTER);
        closeButton.setOnClickListener(this);
        closeButton.setVisibility(GONE);

        // "广告"视图
        adLabel = new TextView(activity);
        adLabel.setId(R.id.rc);
        adLabel.setTextColor(Color.WHITE);
        adLabel.setTextSize(DimensUtils.dpToPx(activity, 3));
        adLabel.setBackgroundResource(R.drawable.L4);

        adLabel.setPadding(4, 2, 4, 2);
        // Prefixes the display name when there is one, otherwise shows the plain ad label text.
        adLabel.setText(ad.getDisplayName() != null ? (ad.getDisplayName() + "广告") : "广告");
        adLabel.setClickable(false);

        // The dialog takes the current exitEnabled value; setExitEnabled forwards later changes.
        exitDialog = new QYExitDialog(activity);
        exitDialog.setAd(ad);
        exitDialog.setExitEnabled(exitEnabled);
        exitDialog.setTitle(ad.getExitDialogTitle());
        // Exit closes the whole ad through the host; continue restarts the countdown timer and the
        // player.
        exitDialog.setListener(new ExitDialogListener() {
            @Override
            public void onExit() {
                ((QyTrueViewActivity) listener).closeAd();
            }

            @Override
            public void onContinue() {
                resumeTimer();

                if (playerController != null) {
                    playerController.resume();
                }
            }
        });
    }

    /**
     * Adds and constrains all children; the switches use the ordinal of cardType, so each case
     * number matches one ViewState position.
     */
    public final void layoutViews(ViewState cardType) {
        setBackgroundColor(Color.BLACK);
        // 播放器视图
        ConstraintLayout.LayoutParams playerParams;
        // The player is constrained first; several branches tie it to the end card id R.id.dd,
        // which is added right after.
        switch (cardType.ordinal()) {
            case 1:
                playerParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
                playerParams.topToTop = R.id.lf;
                playerParams.bottomToBottom = R.id.lf;
                playerParams.leftToLeft = R.id.lf;
                playerParams.rightToRight = R.id.lf;
                // Full width with height taken from the 16:9 ratio; e.g. a 1080 px wide view gives
                // a 607 px tall player.
                playerParams.dimensionRatio = "H,16:9";
                playerView.setLayoutParams(playerParams);
                break;
            case 4:
                playerParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
                playerParams.dimensionRatio = "H,16:9";
                playerParams.leftToLeft = R.id.lf;
                playerParams.topToTop = R.id.lf;
                playerParams.bottomToTop = R.id.dd;
                playerParams.rightToRight = R.id.lf;
                playerView.setLayoutParams(playerParams);
                break;
            case 5:
            case 8:
            case 9:
                // Zero width and height mean match-constraints, so the player fills the space
                // between the top and the end card.
                playerParams = new ConstraintLayout.LayoutParams(0, 0);
                playerParams.leftToLeft = R.id.lf;

                playerParams.topToTop = R.id.lf;
                playerParams.bottomToTop = R.id.dd;
                playerParams.rightToRight = R.id.lf;
                playerView.setLayoutParams(playerParams);
                break;
            case 6:
                playerParams = new ConstraintLayout.LayoutParams(0, 0);
                playerParams.leftToLeft = R.id.lf;

                playerParams.topToTop = R.id.lf;
                playerParams.bottomToBottom = R.id.lf;
                playerParams.rightToLeft = R.id.dd;
                playerView.setLayoutParams(playerParams);
                break;
            case 7:
                playerParams = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.MATCH_PARENT);
                // Height fills the parent and width follows 9:16; e.g. a 1920 px tall view gives a
                // 1080 px wide player to the left of the end card.
                playerParams.dimensionRatio = "W,9:16";
                playerParams.leftToLeft = R.id.lf;

                playerParams.topToTop = R.id.lf;
                playerParams.bottomToBottom = R.id.lf;
                playerParams.rightToLeft = R.id.dd;
                playerView.setLayoutParams(playerParams);
                break;
            default:
                playerParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                // Default: the player fills the whole card, and the end card is drawn on top of
                // it.
                playerParams.topToTop = playerParams.leftToLeft = R.id.lf;
                break;
        }

        // Added before the end card, so by default the end card draws above the player.
        addView(playerView, playerParams);

        // 底部卡片
        ConstraintLayout.LayoutParams endCardParams;
        // The end card's size and entry animation depend on the same ordinal as the player above.
        switch (this.cardType.ordinal()) {
            case 1:
                endCard.setBackgroundColor(Color.BLACK);
                endCardParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                break;
            case 2:
            case 3:
                // The 77 dp card starts just below the bottom edge and is slid up by its own
                // height over 500 ms, ending flush with the bottom.
                endCardParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, DimensUtils.dpToPx(activity, 77));
                endCardParams.topToBottom = R.id.lf;
                // 240 out of 255 leaves the background slightly see-through.
                endCard.getBackground().setAlpha(240);
                ViewAnimator.animate(endCard, "translationY", 0, -DimensUtils.dpToPx(activity, 77), 500);
                break;
            case 4:
            case 5:
                endCardParams = new ConstraintLayout.LayoutParams(0, 0);
                endCardParams.leftToLeft = R.id.lf;
                endCardParams.rightToRight = R.id.lf;
                endCardParams.topToBottom = R.id.kf;
                endCardParams.bottomToBottom = R.id.lf;
                break;
            case 6:
            case 7:
                endCardParams = new ConstraintLayout.LayoutParams(0, 0);
                endCardParams.leftToRight = R.id.kf;
                endCardParams.rightToRight = R.id.lf;
                endCardParams.topToTop = R.id.lf;
                endCardParams.bottomToBottom = R.id.lf;
                break;
            case 8:
                // Height is what is left under a 16:9 player; e.g. 2340 screen height minus an 80
                // px status bar minus 1080*9/16 = 607 gives 1653 px.
                endCardParams = new ConstraintLayout.LayoutParams(0, DimensUtils.getScreenHeight(activity) - (int) DimensUtils.getStatusBarHeight(activity) - (DimensUtils.getScreenWidth(activity) * 9 / 16));
                endCardParams.leftToLeft = R.id.lf;
                endCardParams.rightToRight = R.id.lf;
                endCardParams.topToBottom = R.id.kf;
                endCardParams.bottomToBottom = R.id.lf;
                break;
            case 9:
                // Takes 40 % of the screen height; e.g. 2340 * 4 / 10 = 936 px.
                endCardParams = new ConstraintLayout.LayoutParams(0, DimensUtils.getScreenHeight(activity) * 4 / 10);
                endCardParams.leftToLeft = R.id.lf;
                endCardParams.rightToRight = R.id.lf;
                endCardParams.topToBottom = R.id.kf;
                endCardParams.bottomToBottom = R.id.lf;
                break;
            default:
                // Default: a floating card with 16 dp side margins, a 26 dp bottom margin and 8 dp
                // corners.
                endCardParams = new ConstraintLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                endCardParams.leftToLeft = R.id.lf;
                endCardParams.rightToRight = R.id.lf;
                endCardParams.bottomToBottom = R.id.lf;

                endCardParams.leftMargin = DimensUtils.dpToPx(activity, 16);
                endCardParams.rightMargin = DimensUtils.dpToPx(activity, 16);
                endCardParams.bottomMargin = DimensUtils.dpToPx(activity, 26);

                DimensUtils.setCornerRadius(endCard, DimensUtils.dpToPx(activity, 8));

                // The card is moved one screen width to the left first, so it does not flash at
                // its final spot before the 700 ms slide-in starts.
                endCard.setTranslationX(-DimensUtils.getScreenWidth(activity));
                ViewAnimator.animate(this.endCard, "translationX", -DimensUtils.getScreenWidth(activity), 0, 700);
                break;
        }
        // The end card starts invisible whatever the layout; closeCard updates its visibility
        // again.
        endCard.updateVisibility(View.INVISIBLE, this.cardType);
        addView(endCard, endCardParams);
        // 底层卡片不遮挡 player
        if (cardType == ViewState.QY_REWARD_LANDSCAPE_IN_PORTRAIT) {
            playerView.bringToFront();
        }

        // 静音按钮
        ConstraintLayout.LayoutParams muteParams = new ConstraintLayout.LayoutParams(DimensUtils.dpToPx(activity, 30), DimensUtils.dpToPx(activity, 30));
        muteParams.leftToLeft = R.id.lf;
        muteParams.topToTop = R.id.lf;
        muteParams.leftMargin = DimensUtils.dpToPx(activity, 12);
        muteParams.topMargin = DimensUtils.dpToPx(activity, 12);
        // The mute toggle sits at the top left, 30 dp square with a 12 dp margin.
        addView(soundToggle, muteParams);
        // 关闭按钮
        ConstraintLayout.LayoutParams closeParams = new ConstraintLayout.LayoutParams(DimensUtils.dpToPx(activity, 30), DimensUtils.dpToPx(activity, 30));
        closeParams.rightToRight = R.id.lf;
        closeParams.topToTop = R.id.lf;
        closeParams.rightMargin = DimensUtils.dpToPx(activity, 8.5f);
        closeParams.topMargin = DimensUtils.dpToPx(activity, 8.5f);
        // The close button shares the top-right corner with the countdown button; it stays hidden
        // until closeCard shows it and hides the countdown.
        addView(closeButton, closeParams);

        // A 30 dp radius rounds the short countdown button into a pill shape.
        DimensUtils.setCornerRadius(countdownButton, DimensUtils.dpToPx(activity, 30));

        // 倒计时按钮
        ConstraintLayout.LayoutParams timerParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        timerParams.rightToRight = R.id.lf;
        timerParams.topToTop = R.id.lf;
        timerParams.rightMargin = DimensUtils.dpToPx(activity, 12);
        timerParams.topMargin = DimensUtils.dpToPx(activity, 12);
        // Added after the close button so it draws above it while both share the top-right corner.
        countdownButton.setPadding(DimensUtils.dpToPx(activity, 12), DimensUtils.dpToPx(activity, 6), DimensUtils.dpToPx(activity, 12), DimensUtils.dpToPx(activity, 6));
        addView(countdownButton, timerParams);
        // 广告标识
        ConstraintLayout.LayoutParams adLabelParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        adLabelParams.leftToLeft = R.id.lf;
        adLabelParams.bottomToBottom = R.id.lf;
        adLabelParams.leftMargin = DimensUtils.dpToPx(activity, 6);
        adLabelParams.bottomMargin = DimensUtils.dpToPx(activity, 6);
        addView(adLabel, adLabelParams);
    }

    /**
     * Appends a grey separator and a tappable close label to the countdown text and marks the
     * countdown as done.
     */
    public final void showCloseLabel() {
        countdownDone = true;
        // The separator is 5 characters and the label 2, which is why the spans below count back 7
        // and 2 from the end.
        countdownText.append("  |  ");
        countdownText.append("关闭");
        // Greys the separator only: with text ending in "  |  " plus the 2-character label, the
        // range length-7 to length-2 covers exactly the five separator characters.
        countdownText.setSpan(new ForegroundColorSpan(Color.GRAY), countdownText.length() - 7, countdownText.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The last two characters become a link drawn white with no underline.
        countdownText.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.WHITE);
            }

            @Override
            public void onClick(@NonNull View widget) {
                // After completion a tap closes the card directly; before it, the exit dialog asks
                // first.
                if (exitDialog != null) {
                    if (completed.get()) {
                        closeCard();
                    } else {
                        exitDialog.show();
                    }
                }
            }
        }, countdownText.length() - 2, countdownText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        countdownButton.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Stores the flag and forwards it to the end card if one exists.
     */
    public void setAutoOpen(boolean autoOpen) {
        this.autoOpen = autoOpen;
        if (endCard != null) {
            endCard.setAutoOpen(this.autoOpen);
        }
    }

    /**
     * Stores the flag and forwards it to the exit dialog if one exists.
     */
    public void setExitEnabled(boolean exitEnabled) {
        this.exitEnabled = exitEnabled;
        if (exitDialog != null) {
            exitDialog.setExitEnabled(this.exitEnabled);
        }
    }

    /**
     * Handles the player, close button and mute toggle; the countdown button's own taps match none
     * of these ids and do nothing here.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.kf) {
            // interactiveStyle 0 turns a player tap into an ad click; a missing value defaults to
            // 1, which passes the tap to the player controller.
            if (ad.getCreativeObject().optInt("interactiveStyle", 1) == 0) {
                onAdClick(new AdClickEvent.Builder()
                        .setView(view)
                        .setClickArea(ClickArea.CLICK_AREA_PLAYER)
                        .setViewInfo(AdTextUtils.getViewInfo(view))
                        .build());
            } else {
                playerController.onPlayerClick();
            }
        } else if (view.getId() == R.id.if__2) {
            ((QyTrueViewActivity) listener).closeAd();
        } else if (view.getId() == R.id.mf) {
            // Flips the current mute state.
            if (muted) {
                unmute();
            } else {
                mute();
            }
        }
    }

    /**
     * Back is always consumed by returning true; other keys change the mute state and then go to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The end card gets the back press first; only if it does not handle it does the
                // card decide.
                if (endCard == null || !endCard.handleBackPressed()) {
                    // When the session does not allow exiting, the back press is swallowed and
                    // nothing happens.
                    if (stateTracker.canExit()) {
                        if (closeRequested.get()) {
                            ((QyTrueViewActivity) listener).closeAd();
                        } else {
                            // While the video plays without a reward yet, back asks for
                            // confirmation; otherwise the card closes and moves to the end card.
                            if (playing && !completed.get()) {
                                exitDialog.show();
                            } else {
                                // 非倒计时阶段 不需要弹窗
                                closeCard();
                            }
                        }
                    }
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                unmute();
                break;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                if (muted) {
                    unmute();
                } else {
                    mute();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Uses the music stream, which the key is assumed to lower by one step.
                AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                int audioVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Example: at volume 1 the step would reach 0, so the toggle shows muted; at
                // volume 5 it would reach 4, so it stays unmuted.
                int lastVolume = audioVolume - 1;
                // 禁音,更新状态
                if (lastVolume > 0) {
                    unmute();
                } else {
                    mute();
                }
                break;
            default:
                break;
        }
        // Back returns true even when nothing above acted on it, so the host never sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pauses and resumes the player with window focus, but only after playback has started.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (playing && hasWindowFocus) {
            playerController.resume();
        } else if (playing) {
            playerController.pause();
        }
    }

    /**
     * Asks the session for a timer mode at this second of playback; modes 1 and 2 start a
     * countdown timer and mode 5 is passed to the end card.
     */
    public final void startTimer(int timePoint) {
        int timerMode = this.stateTracker.getTimerMode(timePoint);
        switch (timerMode) {
            case 1:
            case 2:
                if (timerMode == 2) {
                    // A real time point passes 4000 to the timed countdown; the -1 sent by
                    // closeCard passes -1 instead.
                    this.timer = new TimedCountdown(this, ad, timePoint != -1 ? 4000 : -1);
                } else {
                    this.timer = new ContinuousCountdown(this, ad);
                }
                // The listener is empty, so the timer's callbacks have no effect here.
                this.timer.setListener(new CountdownTimer.Listener() {});

                this.timer.start();
                // The top controls are raised so the timer's views do not cover them.
                this.countdownButton.bringToFront();
                this.closeButton.bringToFront();
                this.soundToggle.bringToFront();
                break;
            case 5:
                if (endCard != null) {
                    endCard.onTimerEvent(timerMode);
                }
                break;
        }
    }

    /**
     * Only takes effect once startTimer has created a timer.
     */
    public void pauseTimer() {
        if (timer != null) {
            timer.pause();
        }
    }

    /**
     * Resuming calls start on the existing timer.
     */
    public void resumeTimer() {
        if (timer != null) {
            timer.start();
        }
    }

    /**
     * Mutes the player and updates the icon and flag together, so all three stay in step.
     */
    public void mute() {
        playerController.mute();
        soundToggle.setImageResource(R.drawable.o5);
        muted = true;
    }

    public void unmute() {
        playerController.unmute();
        soundToggle.setImageResource(R.drawable.t5);
        muted = false;
    }

    /**
     * Receives player state codes; the code comments name 3, 8, 4 and -1, and every other code is
     * ignored.
     */
    @Override
    public void onPlayerEvent(int playerEvent) {
        switch (playerEvent) {
            // Reapplies the current mute state to the player, then lets the player view refresh
            // its own volume display.
            case 3:
                // 音量变化
                if (muted) {
                    mute();
                } else {
                    unmute();
                }
                if (null != playerView) {
                    playerView.onVolumeChanged();
                }
                break;
            case 8: {
                // 播放完成
                if (completed.compareAndSet(false, true)) {
                    ((QyTrueViewActivity) listener).onRewarded();
                }
                // Completion always closes the card, even if the reward was already granted by
                // onProgress.
                closeCard();
                AdEventReporter.getInstance().sendEvent(this.ad, AdEventType.AD_EVENT_COMPLETE, null);
                AdEventReporter.getInstance().sendEvent(this.ad, AdEventType.AD_EVENT_STOP, null);
                ((QyTrueViewActivity) listener).onVideoComplete();
                break;
            }
            // Shows the mute toggle and countdown only once playback really starts, and reports
            // the start event.
            case 4: {
                // 开始播放
                playing = true;
                ((QyTrueViewActivity) listener).onPlayStateChanged();
                soundToggle.setVisibility(View.VISIBLE);
                countdownButton.setVisibility(View.VISIBLE);
                AdEventReporter.getInstance().sendEvent(this.ad, AdEventType.AD_EVENT_START, null);

                // If the window has already lost focus, playback is paused at once;
                // onWindowFocusChanged resumes it later.
                if (!this.hasWindowFocus()) {
                    playerController.pause();
                }
                break;
            }
            // A playback error closes the card and reports error code 4 to the host.
            case -1:
                // 播放出错
                closeCard();
                ((QyTrueViewActivity) listener).onError(4, "play error");
                break;
            default:
                break;
        }
    }

    /**
     * Progress is in milliseconds; each tick grants the reward, sends verification, updates the
     * close label and countdown, reports progress and restarts the timer.
     */
    @Override
    public void onProgress(int progress) {
        // Example: with a 15 s reward the reward fires on the first tick at or past 15000 ms.
        if (progress >= rewardAfterSeconds * 1000) {
            if (completed.compareAndSet(false, true)) {
                ((QyTrueViewActivity) listener).onRewarded();
            }
        }
        // With server verification on, the event is sent early by the advance time; e.g. 15000 -
        // 2000 sends it at 13000 ms, and only once.
        if (ad.getVerifyByServer() == 1 && !incentiveSent && progress >= (rewardAfterSeconds * 1000) - ad.getVerifyAdvanceTime()) {
            incentiveSent = true; // 预回调奖励校验
            AdEventReporter.getInstance().sendEvent(ad, AdEventType.AD_EVENT_INCENTIVETASK, null);
            ((QyTrueViewActivity) listener).onIncentiveTask();
        }
        // The close label is added at the skip point, or on every tick after the reward is
        // granted.
        if ((skipTimeMs >= 0 && progress >= skipTimeMs && !countdownDone) || completed.get()) {
            //  到达跳过时间点 或者 完播
            showCloseLabel();
        }
        if (completed.get()) {
            // After the reward the countdown is replaced by the rewarded title plus a separator,
            // or by nothing if there is no such title.
            String source = TextUtils.isEmpty(ad.getRewardedCountDownTitle()) ? "" : ad.getRewardedCountDownTitle() + "  |  ";
            // Everything but the last two characters, the close label with its click span, is
            // replaced; e.g. a title "Done" gives "Done  |  " followed by the close label.
            countdownText.replace(0, countdownText.length() - 2, source);
            if (!TextUtils.isEmpty(source)) {
                // Greys the new separator with the same 7-to-2 range as showCloseLabel; with no
                // title there is no separator to colour.
                countdownText.setSpan(new ForegroundColorSpan(Color.GRAY), countdownText.length() - 7, countdownText.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            countdownButton.setText(countdownText);
        } else {
            // Counts down to whichever is first, the end of the ad or the reward; e.g. min(30000,
            // 15000) = 15000 at progress 4200 shows (10800 / 1000) = 10 seconds.
            if (Math.min(totalDuration, rewardAfterSeconds * 1000) >= progress) {
                countdownButton.setCountdown(((Math.min(totalDuration, rewardAfterSeconds * 1000) - progress) / 1000));
            } else {
                // Past that point the countdown stays at zero rather than going negative.
                countdownButton.setCountdown(0);
            }
        }
        // Progress is reported on every tick, before and after the reward.
        AdEventReporter.getInstance().sendProgress(this.ad, progress);
        // The timer is driven from progress in whole seconds, but stops once the ad has been
        // clicked.
        if (!clicked) {
            this.startTimer(progress / 1000);
        }
    }

    /**
     * Dismisses the dialog, releases the player once and destroys the timer and end card; any
     * exception is logged, so a failure never escapes to the caller.
     */
    public void destroy() {
        try {
            if (exitDialog != null) {
                exitDialog.dismiss();
            }
            // The flag keeps a second destroy call from releasing the player again, while the
            // other steps repeat.
            if (!destroyed) {
                if (null != playerController) {
                    playerController.release();
                }
                destroyed = true;
            }
            if (null != timer) {
                timer.destroy();
            }
            if (endCard != null) {
                endCard.destroy();
            }
        } catch (Exception e) {
            // A failure here skips the remaining steps of the try block.
            Logger.d("ssp_sdk", "card destroy error", e);
        }

    }

    /**
     * Enriches the click with download state and the recorded touch, reports it, and lets
     * ClickHandler decide how to open the ad.
     */
    @Override
    public void onAdClick(@NonNull AdClickEvent event) {
        // Without a download button the state is 0 and the info null.
        if (endCard != null) {
            event.setDownloadState(endCard.downloadButton != null ? endCard.downloadButton.getDownloadState() : 0);
            event.setDownloadInfo(endCard.downloadButton != null ? endCard.downloadButton.getDownloadInfo() : null);
        }
        // Marks the click so onProgress stops starting timers, and destroys any current timer.
        clicked = true;
        if (null != timer) {
            timer.destroy();
        }

        // The recorded touch is used once and then cleared, so a later click without a new touch
        // does not reuse old coordinates.
        if (touchRecorded) {
            touchRecorded = false;
            event.setTouchPoints(downX, downY, lastX, lastY);
            event.setRawTouchPoint(downRawX, downRawY);
        }

        // The click and true-view events are both sent, each with params built from the same
        // event.
        AdEventReporter.getInstance().sendEvent(this.ad, AdEventType.AD_EVENT_CLICK, AdTextUtils.buildClickParams(event, this));
        AdEventReporter.getInstance().sendEvent(this.ad, AdEventType.AD_EVENT_TRUEVIEW, AdTextUtils.buildClickParams(event, this));
        // Per the code comment, -1 means not handled and 4 means opened through a deeplink.
        int result = ClickHandler.handleClick(activity, ad, event);
        // -1: 不处理; 4: 通过 deeplink 打开
        if (result == -1) {
            // An unhandled click is still reported above but never reaches the host listener.
            return;
        }
        // A deeplink opening sends one more event before the host is told.
        if (result == 4) {
            AdEventReporter.getInstance().sendEvent(this.ad, AdEventType.AD_EVENT_DEEPLINK, null);
        }
        ((QyTrueViewActivity) listener).onAdClicked(event);
    }

    /**
     * Runs the rearrangement once, guarded by closeRequested, but tells the host about the play
     * state on every call.
     */
    public final void closeCard() {
        // compareAndSet makes sure the end card layout and animations run only once, even if both
        // completion and an error close the card.
        if (closeRequested.compareAndSet(false, true)) {
            endCard.onClose();
            if (timer != null) {
                timer.destroy();
            }
            // The end card gets a white background before any layout branch applies its alpha.
            endCard.setBackgroundColor(Color.WHITE);
            ConstraintSet constraintSet = new ConstraintSet();
            ConstraintLayout.LayoutParams endCardParams;
            // Cases use the same ordinals as layoutViews; cases 4 and 6 to 9 only change the end
            // card's visibility.
            switch (cardType.ordinal()) {
                case 0:
                case 5:
                    endCardParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
                    endCardParams.topToBottom = R.id.lf;
                    endCardParams.leftToLeft = R.id.lf;
                    endCardParams.rightToRight = R.id.lf;
                    // Full width with height from 375:457; e.g. 1080 px wide gives about 1316 px
                    // tall, placed just below the bottom edge.
                    endCardParams.dimensionRatio = "H,375:457";
                    endCard.setLayoutParams(endCardParams);
                    DimensUtils.setCornerRadius(endCard, DimensUtils.dpToPx(activity, 0));
                    endCard.getBackground().setAlpha(240);
                    endCard.updateVisibility(View.GONE, cardType);
                    endCard.setTranslationY(0);
                    // Slides up by half the system bar height plus width / 0.82; e.g. (80 + 1080 /
                    // 0.82) / 2 is about 698 px.
                    ViewAnimator.animate(endCard, "translationY", 0, -(DimensUtils.getSystemBarHeight(getContext()) + getWidth() / 0.82f) / 2, 500);
                    break;
                case 1:
                    endCardParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
                    endCardParams.topToBottom = R.id.kf;
                    endCardParams.bottomToBottom = R.id.lf;
                    endCard.setLayoutParams(endCardParams);
                    endCard.updateVisibility(View.GONE, cardType);
                    // The current layout is copied so that only the player's constraints change
                    // before the transition.
                    constraintSet.clone(this);
                    constraintSet.clear(R.id.kf);
                    // The player becomes full screen width with a 16:9 height, pinned to the top;
                    // e.g. 1080 gives 607 px.
                    constraintSet.constrainWidth(R.id.kf, DimensUtils.getScreenWidth(activity)); // 宽度为屏幕宽度
                    constraintSet.constrainHeight(R.id.kf, DimensUtils.getScreenWidth(activity) * 9 / 16);
                    constraintSet.connect(R.id.kf, ConstraintSet.TOP, getId(), ConstraintSet.TOP);
                    constraintSet.connect(R.id.kf, ConstraintSet.LEFT, getId(), ConstraintSet.LEFT);
                    constraintSet.connect(R.id.kf, ConstraintSet.RIGHT, getId(), ConstraintSet.RIGHT);
                    constraintSet.setDimensionRatio(R.id.kf, "H,16:9");
                    constraintSet.applyTo(this);
                    // The transition animates only the player over 500 ms, while the end card
                    // fades in alongside it.
                    TransitionSet set = new AutoTransition();
                    set.setDuration(500);
                    set.addTarget(R.id.kf);
                    set.addListener(new Transition.TransitionListener() {
                        @Override
                        public void onTransitionStart(Transition transition) {
                            // The fade starts with the transition, so the end card appears while
                            // the player resizes.
                            ObjectAnimator endCardAnimator = ObjectAnimator.ofFloat(endCard, "alpha", 0f, 1f);
                            endCardAnimator.setDuration(500);
                            endCardAnimator.setTarget(endCard);
                            endCardAnimator.start();
                        }

                        @Override
                        public void onTransitionEnd(Transition transition) {
                        }

                        @Override
                        public void onTransitionCancel(Transition transition) {
                        }

                        @Override
                        public void onTransitionPause(Transition transition) {
                        }

                        @Override
                        public void onTransitionResume(Transition transition) {
                        }
                    });
                    // Alpha is set to zero first, so the end card does not flash before the fade
                    // starts.
                    endCard.setAlpha(0f);
                    // Must follow applyTo, so the transition animates from the old constraints to
                    // the new ones.
                    TransitionManager.beginDelayedTransition(this, set);
                    break;
                case 2:
                case 3:
                    // A 307 by 375 dp card starts just past the right edge and slides left by its
                    // width over 500 ms.
                    endCardParams = new ConstraintLayout.LayoutParams(DimensUtils.dpToPx(activity, 307), DimensUtils.dpToPx(activity, 375));
                    endCardParams.leftToRight = R.id.lf;
                    endCardParams.topToTop = R.id.lf;
                    endCardParams.bottomToBottom = R.id.lf;
                    endCard.getBackground().setAlpha(240);
                    endCard.setLayoutParams(endCardParams);

                    endCard.updateVisibility(View.GONE, cardType);
                    endCard.setTranslationY(0);
                    ViewAnimator.animate(endCard, "translationX", 0, -DimensUtils.dpToPx(activity, 307), 500);
                    break;

                case 4:
                case 6:
                case 7:
                case 8:
                case 9:
                    // These layouts keep their positions and only update the end card's
                    // visibility.
                    endCard.updateVisibility(View.GONE, this.cardType);
                    break;
                default:
                    break;
            }
            // After any layout change, playback ends, the countdown and mute toggle are hidden and
            // the close button is shown.
            playerView.onPlaybackEnd();
            countdownButton.setVisibility(View.GONE);
            soundToggle.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);

            // -1 asks the session for its after-close timer mode, and a timed countdown gets -1
            // instead of 4000.
            startTimer(-1);
            closeButton.bringToFront();
        }
        ((QyTrueViewActivity) listener).onPlayStateChanged();
    }

    /**
     * Starts a fresh builder; every field is unset until its setter is called.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Holds the construction inputs; the static getters are what the card's constructor reads.
     */
    public static final class Builder {
        public Activity activity;
        public AdOrder ad;
        public boolean fullScreen;

        public RewardListener listener;
        public int style;

        public Builder() {
        }

        /**
         * Returns the activity that becomes the card's context.
         */
        public static Activity getActivity(Builder builder) {
            return builder.activity;
        }

        public static AdOrder getAd(Builder builder) {
            return builder.ad;
        }


        public static boolean isFullScreen(Builder builder) {
            return builder.fullScreen;
        }

        public static RewardListener getListener(Builder builder) {
            return builder.listener;
        }

        public static int getStyle(Builder builder) {
            return builder.style;
        }

        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public Builder setAd(AdOrder ad) {
            this.ad = ad;
            return this;
        }

        public Builder setListener(RewardListener rewardListener) {
            this.listener = rewardListener;
            return this;
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        /**
         * Builds the card at once, so the ad must already be set.
         */
        public RewardCardView build() {
            return new RewardCardView(this);
        }
    }

}
