/*
 * Hosts a TextureView for the controller's video, sized to the video's aspect ratio and centred,
 * and passes the texture's Surface to the player as it appears and goes. Set the controller before
 * bindAd, which opens the order in it, and bind before onVolumeChanged, which writes the mute
 * choice to the order. onStateChanged forwards each state to ViewEvents and, only while the state
 * is 4, a repeating task on the callback executor reports the play position every 500 ms;
 * onPlaybackEnd stops that task and releases the controller.
 */
package com.norvabex.sspsdk.core.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import unnamed.AdOrder;
import unnamed.PlayerController;
import unnamed.ThreadUtil;
import unnamed.ViewEvents;

/**
 * Shows the controller's video, fitted to its aspect ratio, and hands the controller's states and
 * the play position to the card's ViewEvents.
 */
public class PlayerView extends FrameLayout implements TextureView.SurfaceTextureListener {
    public static final int PROGRESS_INTERVAL_MS = 500;
    private final TextureView textureView;
    private ViewEvents viewEvents;
    private PlayerController controller;
    private AdOrder ad;
    private int videoWidth;
    private int videoHeight;
    /**
     * Reposts itself after each report, so it runs until removed from the callback executor.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (viewEvents != null) {
                viewEvents.onProgress(controller.player.getCurrentPosition());
            }
            ThreadUtil.getCallbackExecutor().postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setViewEvents(ViewEvents events) {
        viewEvents = events;
    }

    public void setPlayerController(PlayerController controller) {
        this.controller = controller;
        // Gives the controller this view as the one it reports its states to.
        controller.view = this;
    }

    /**
     * Opens the order's video in the controller.
     */
    public void bindAd(AdOrder ad, int totalDurationMs, int skipTimeMs) {
        this.ad = ad;
        controller.open(ad);
    }

    /**
     * Keeps the card's sound choice on the order.
     */
    public void onVolumeChanged() {
        ad.setMute(controller.muted);
    }

    /**
     * The card closed the video: progress stops and the player is released.
     */
    public void onPlaybackEnd() {
        ThreadUtil.getCallbackExecutor().removeCallbacks(progressTask);
        controller.release();
    }

    /**
     * Called by the controller with each state; progress is reported while playing.
     */
    public void onStateChanged(int state) {
        // Any earlier chain is dropped first, so only one progress task runs and every state other
        // than 4 stops the reports.
        ThreadUtil.getCallbackExecutor().removeCallbacks(progressTask);
        if (state == 4) {
            ThreadUtil.getCallbackExecutor().post(progressTask);
        }
        if (viewEvents != null) {
            viewEvents.onPlayerEvent(state);
        }
    }

    /**
     * The video's size changed: the picture is refitted.
     */
    public void c(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // requestLayout runs onMeasure again with the new size.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Until the video size is known the texture keeps the full-size measure from
        // super.onMeasure.
        if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            // The smaller scale keeps the whole picture inside, e.g. a 1920x1080 video in 1080x600
            // takes min(0.5625, 0.5556) and measures 1067x600, centred by the texture's gravity.
            float scale = Math.min(width / (float) videoWidth, height / (float) videoHeight);
            textureView.measure(MeasureSpec.makeMeasureSpec(Math.round(videoWidth * scale), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.round(videoHeight * scale), MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        controller.player.setSurface2(new Surface(surface));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        controller.player.setSurface2(null);
        // Returning true lets the TextureView release the SurfaceTexture once the player has
        // dropped it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
