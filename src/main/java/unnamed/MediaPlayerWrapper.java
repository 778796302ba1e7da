/*
 * Drives an Android MediaPlayer by posting every control call to a single player-looper handler,
 * so player operations run one at a time in call order. A task queued from the constructor creates
 * the player and registers this object for all six player callbacks, and release2 nulls the player
 * again. Callbacks are forwarded through the callback executor to the object held in the
 * listener's this$0. A timer-looper handler holds a deadline message, code 110, which is armed on
 * open and on buffering start and cleared on prepare, buffering end, stop, reset and release. If
 * the deadline fires, timedOut is set and the failure goes through onError as a timeout.
 */
package unnamed;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.norvabex.sspsdk.a.f.p;
import com.norvabex.sspsdk.a.f.p$a;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaPlayerWrapper implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener {
    /**
     * Milliseconds, shared by every instance because the field is static; the default allows 20 s
     * for preparing or for a buffering stall before the timeout error is raised.
     */
    public static int bufferTimeout = 20000;
    /**
     * Runs every posted player task in order on one thread; because the player is created on this
     * looper, its callbacks also arrive on this thread.
     */
    public final Handler workHandler;
    public int adIndex = 0;
    /**
     * Null until the creation task runs and again after release2; the getters read it from the
     * calling thread without posting.
     */
    public MediaPlayer player = null;
    /**
     * Callbacks cast this to p$a and use its this$0; when it is null, player events are dropped
     * instead of forwarded.
     */
    public PlayerHost listener = null;
    /**
     * Set when the deadline fires so that a late onPrepared is ignored; openSource clears it for
     * each new source.
     */
    public final AtomicBoolean timedOut = new AtomicBoolean(false);
    // Reports an error when preparing or buffering does not finish within bufferTimeout
    public final Handler timeoutHandler = new Handler(ThreadUtil.getTimerLooper()) {
        @Override // android.os.Handler
        public final void handleMessage(@NonNull Message msg) {
            // onError only posts work to the callback executor here, so calling it from the timer
            // thread touches no player method.
            if (msg.what == 110) {
                MediaPlayerWrapper.this.timedOut.set(true);
                MediaPlayerWrapper wrapper = MediaPlayerWrapper.this;
                // Uses MEDIA_ERROR_TIMED_OUT (-110) as what, which onError maps to the timeout
                // failure type.
                wrapper.onError(wrapper.player, MediaPlayer.MEDIA_ERROR_TIMED_OUT, 0);
            }
        }
    };

    public MediaPlayerWrapper(PlayerHost playerHost) {
        this.listener = playerHost;
        this.workHandler = new Handler(ThreadUtil.getPlayerLooper());
        // Creation is only queued, so control calls made right after construction run behind it on
        // the same handler.
        initPlayer();
    }

    public final void initPlayer() {
        this.workHandler.post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                MediaPlayerWrapper.this.player = new MediaPlayer();
                MediaPlayerWrapper.this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                MediaPlayerWrapper.this.player.setScreenOnWhilePlaying(true);
                // Registering this object for all six listeners routes every player event into the
                // callback methods below.
                MediaPlayerWrapper.this.player.setOnPreparedListener(MediaPlayerWrapper.this);
                MediaPlayerWrapper.this.player.setOnCompletionListener(MediaPlayerWrapper.this);
                MediaPlayerWrapper.this.player.setOnBufferingUpdateListener(MediaPlayerWrapper.this);
                MediaPlayerWrapper.this.player.setOnErrorListener(MediaPlayerWrapper.this);
                MediaPlayerWrapper.this.player.setOnInfoListener(MediaPlayerWrapper.this);
                MediaPlayerWrapper.this.player.setOnVideoSizeChangedListener(MediaPlayerWrapper.this);
            }
        });
    }

    public void openSource(final int adIndex, @NonNull final String url) {
        // Set on the calling thread; adIndex serves only as a prefix in log lines.
        this.adIndex = adIndex;
        Logger.d("ssp_player", adIndex + ", data: " + url, null);
        this.workHandler.post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                try {
                    if (MediaPlayerWrapper.this.player != null) {
                        HashMap<String, String> headers = new HashMap<>();
                        // The User-Agent header joins the package user agent and the SDK version
                        // with a fixed player tag.
                        headers.put("User-Agent", PackageUtil.getInstance().getUserAgent() + ";QYPlayer/Android/" + PackageUtil.getInstance().getSdkVersion());
                        MediaPlayerWrapper.this.player.setDataSource(AppContextHolder.getContext(), Uri.parse(url), headers);
                        MediaPlayerWrapper.this.player.prepareAsync();
                        // Clearing the flag here still comes before onPrepared, which runs on this
                        // same thread and cannot fire until this task returns. The old deadline is
                        // removed before the new one is armed, so only one stays pending.
                        MediaPlayerWrapper.this.timedOut.set(false);
                        MediaPlayerWrapper.this.timeoutHandler.removeMessages(110);
                        MediaPlayerWrapper.this.timeoutHandler.sendEmptyMessageDelayed(110, MediaPlayerWrapper.getBufferTimeout());
                    } else {
                        MediaPlayerWrapper wrapper = MediaPlayerWrapper.this;
                        wrapper.onError(wrapper.player, -1, 0);
                    }
                } catch (Exception e) {
                    Logger.d("ssp_media", adIndex + ", setDataSource: ", e);
                    MediaPlayerWrapper wrapper = MediaPlayerWrapper.this;
                    wrapper.onError(wrapper.player, -1, 0);
                }
            }
        });
    }

    /**
     * Surface failures are only logged, not reported through onError, unlike the playback
     * controls.
     */
    public void setSurface2(final Surface surface) {
        this.workHandler.post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                try {
                    if (MediaPlayerWrapper.this.player != null) {
                        MediaPlayerWrapper.this.player.setSurface(surface);
                    }
                } catch (Exception e) {
                    Logger.d("ssp_media", MediaPlayerWrapper.this.adIndex + ", start: ", e);
                }
            }
        });
    }

    public void seekTo2(final long msec) {
        this.workHandler.post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                try {
                    if (MediaPlayerWrapper.this.player != null) {
                        // The two-argument seek exists from API 26; SEEK_CLOSEST lands on the exact
                        // position rather than a sync frame. Older devices use the int overload,
                        // so positions past Integer.MAX_VALUE ms are truncated.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            MediaPlayerWrapper.this.player.seekTo(msec, MediaPlayer.SEEK_CLOSEST);
                        } else {
                            MediaPlayerWrapper.this.player.seekTo((int) msec);
                        }
                    }
                } catch (Exception e) {
                    Logger.d("ssp_media", MediaPlayerWrapper.this.adIndex + ", start: ", e);
                    MediaPlayerWrapper wrapper = MediaPlayerWrapper.this;
                    wrapper.onError(wrapper.player, -1, 0);
                }
            }
        });
    }

    /**
     * Unlike openSource, this arms no deadline, so a stalled prepare started here is not timed out
     * by this call.
     */
    public void prepare() {
        this.workHandler.post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                try {
                    if (MediaPlayerWrapper.this.player != null) {
                        MediaPlayerWrapper.this.player.prepareAsync();
                    }
                } catch (Exception e) {
                    Logger.d("ssp_media", MediaPlayerWrapper.this.adIndex + ", prepareAsync: ", e);
                    MediaPlayerWrapper wrapper = MediaPlayerWrapper.this;
                    wrapper.onError(wrapper.player, -1, 0);
                }
            }
        });
    }

    public void start2() {
        this.workHandler.post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                try {
                    if (MediaPlayerWrapper.this.player != null) {
                        MediaPlayerWrapper.this.player.start();
                    }
                } catch (Exception e) {
                    Logger.d("ssp_media", MediaPlayerWrapper.this.adIndex + ", start: ", e);
                    MediaPlayerWrapper wrapper = MediaPlayerWrapper.this;
                    wrapper.onError(wrapper.player, -1, 0);
                }
            }
        });
    }

    public void pause2() {
        this.workHandler.post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                try {
                    if (MediaPlayerWrapper.this.player != null) {
                        MediaPlayerWrapper.this.player.pause();
                    }
                } catch (Exception e) {
                    Logger.d("ssp_media", MediaPlayerWrapper.this.adIndex + ", start: ", e);
                    MediaPlayerWrapper wrapper = MediaPlayerWrapper.this;
                    wrapper.onError(wrapper.player, -1, 0);
                }
            }
        });
    }

    public void stop2() {
        // The deadline is cancelled at once on the calling thread, before the queued stop runs.
        cancelTimeout();
        this.workHandler.post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                try {
                    // There is no null check here: after release2 the NullPointerException is
                    // caught and only logged, never reported as an error.
                    MediaPlayerWrapper.this.player.stop();
                } catch (Exception e) {
                    Logger.d("ssp_media", MediaPlayerWrapper.this.adIndex + ", stop: ", e);
                }
            }
        });
    }

    public void reset2() {
        cancelTimeout();
        this.workHandler.post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                try {
                    if (MediaPlayerWrapper.this.player != null) {
                        // reset returns the player to its idle state, so openSource can set a new
                        // data source.
                        MediaPlayerWrapper.this.player.reset();
                    }
                } catch (Exception e) {
                    Logger.d("ssp_media", MediaPlayerWrapper.this.adIndex + ", reset: ", e);
                    MediaPlayerWrapper wrapper = MediaPlayerWrapper.this;
                    wrapper.onError(wrapper.player, -1, 0);
                }
            }
        });
    }

    public void release2() {
        cancelTimeout();
        this.workHandler.post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                try {
                    // The surface is detached before release. Any exception is only logged, and
                    // the field is still nulled, so later tasks see no player.
                    MediaPlayerWrapper.this.player.setSurface(null);
                    MediaPlayerWrapper.this.player.release();
                } catch (Exception e) {
                    Logger.d("ssp_media", MediaPlayerWrapper.this.adIndex + ", release: ", e);
                }
                MediaPlayerWrapper.this.player = null;
            }
        });
    }

    public int getCurrentPosition() {
        try {
            // Runs on the caller's thread rather than the work thread; a missing player or any
            // exception yields 0.
            MediaPlayer mediaPlayer = this.player;
            if (mediaPlayer != null) {
                return mediaPlayer.getCurrentPosition();
            }
            return 0;
        } catch (Exception e) {
            Logger.d("ssp_media", this.adIndex + ", getCurrentPosition: ", e);
            return 0;
        }
    }

    public int getDuration() {
        try {
            MediaPlayer mediaPlayer = this.player;
            if (mediaPlayer != null) {
                return mediaPlayer.getDuration();
            }
            return 0;
        } catch (Exception e) {
            Logger.d("ssp_media", this.adIndex + ", getDuration: ", e);
            return 0;
        }
    }

    public void setVolume(float volume) {
        // Posted like the other controls, so the volume change runs after any earlier queued call.
        this.workHandler.post(new SetVolumeTask(this, volume));
    }

    public void setBufferTimeout(int timeoutMs) {
        // Zero or negative values are ignored. Because the field is static, a change affects every
        // instance, but only deadlines armed afterwards.
        if (timeoutMs > 0) {
            bufferTimeout = timeoutMs;
        }
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public void onPrepared(final MediaPlayer mediaPlayer) {
        // Once the deadline has fired, a late prepare is dropped; with no listener, the pending
        // deadline is left armed.
        if (this.listener != null && !this.timedOut.get()) {
            this.timeoutHandler.removeMessages(110);
            // Forwarding runs on the callback executor, so controller work never occupies the
            // player thread.
            ThreadUtil.getCallbackExecutor().post(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    p controller = ((p$a) MediaPlayerWrapper.this.listener).this$0;
                    p.b(controller).set(true);
                    p.m(controller).i0();
                    if (p.q(controller) != 5) {
                        p.a(controller, 2);
                        controller.e(p.q(controller));
                        if (p.s(controller).get()) {
                            p.a(controller, 3);
                            controller.e(p.q(controller));
                        }
                    }
                }
            });
        }
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (this.listener != null) {
            ThreadUtil.getCallbackExecutor().post(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    p controller = ((p$a) MediaPlayerWrapper.this.listener).this$0;
                    p.a(controller, 8);
                    controller.e(p.q(controller));
                    p.m(controller).i0();
                    if (p.u(controller) > 0) {
                        p.a(controller, 9);
                    } else {
                        p.a(controller, 11);
                    }
                    controller.e(p.q(controller));
                }
            });
        }
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public boolean onError(MediaPlayer mediaPlayer, final int what, final int extra) {
        if (this.listener != null) {
            ThreadUtil.getCallbackExecutor().post(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    p controller = ((p$a) MediaPlayerWrapper.this.listener).this$0;
                    StringBuilder sb = new StringBuilder();
                    sb.append(p.m(controller).i0());
                    sb.append(", onError \u2014\u2014> STATE_ERROR \u2014\u2014\u2014\u2014 what\uff1a");
                    sb.append(what);
                    sb.append(", extra: ");
                    sb.append(extra);
                    Logger.d("ssp_player", sb.toString(), null);
                    // Errors with -38 in either code are only logged; all others become a failure.
                    if (what != -38 && extra != -38) {
                        AdFailureType adFailureType = AdFailureType.AD_EVENT_FAILURE_HTTP_ERROR;
                        // -110 (the wrapper's own timeout, MediaPlayer.MEDIA_ERROR_TIMED_OUT) is
                        // reported as a timeout failure; every other code as an HTTP error.
                        if (what == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                            adFailureType = AdFailureType.AD_EVENT_FAILURE_TIMEOUT;
                        }
                        if (p.w(controller) != null) {
                            p.w(controller).u();
                        }
                        // If p.w is null or p.k returns false, -1 goes to p.a and the failure is
                        // reported with pec and pem; otherwise p.z is called instead. Example: a
                        // fired deadline gives what -110 and extra 0, so the report is a timeout
                        // failure with pec "-110" and pem "0".
                        if (p.w(controller) == null || !p.k(controller, p.x(controller), adFailureType)) {
                            p.a(controller, -1);
                            HashMap<String, String> params = new HashMap<>();
                            params.put("pec", String.valueOf(what));
                            params.put("pem", String.valueOf(extra));
                            AdEventReporter.getInstance().reportFailure(p.m(controller), adFailureType, params);
                            controller.e(p.q(controller));
                            return;
                        }
                        p.z(controller);
                    }
                }
            });
        }
        return true;
    }

    @Override // android.media.MediaPlayer.OnBufferingUpdateListener
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        if (this.listener != null) {
            ThreadUtil.getCallbackExecutor().post(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    p.m(((p$a) MediaPlayerWrapper.this.listener).this$0).i0();
                }
            });
        }
    }

    @Override // android.media.MediaPlayer.OnInfoListener
    public boolean onInfo(MediaPlayer mediaPlayer, final int what, int extra) {
        if (this.listener != null) {
            ThreadUtil.getCallbackExecutor().post(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    p controller = ((p$a) MediaPlayerWrapper.this.listener).this$0;
                    p.m(controller).i0();
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        p.a(controller, 4);
                        controller.e(p.q(controller));
                        p.m(controller).i0();
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        // p.q values 5 and 7 lead to code 7 and all other values to 6; these are
                        // the two values the BUFFERING_END branch checks for.
                        if (p.q(controller) == 5 || p.q(controller) == 7) {
                            p.a(controller, 7);
                        } else {
                            p.a(controller, 6);
                        }
                        p.m(controller).i0();
                        controller.e(p.q(controller));
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        if (p.q(controller) == 6) {
                            p.a(controller, 4);
                            controller.e(p.q(controller));
                            p.m(controller).i0();
                        }
                        // This check runs after the first one and re-reads p.q, so it acts only if
                        // p.q still returns 7 at that point.
                        if (p.q(controller) == 7) {
                            p.a(controller, 5);
                            controller.e(p.q(controller));
                            p.m(controller).i0();
                        }
                    } else if (what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
                        p.m(controller).i0();
                    } else {
                        p.m(controller).i0();
                    }
                }
            });
        }
        // Deadline upkeep runs on the player thread whether or not a listener is set. A buffering
        // start arms a deadline without removing a pending one, while a buffering end removes
        // every pending one.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            this.timeoutHandler.sendEmptyMessageDelayed(110, bufferTimeout);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            this.timeoutHandler.removeMessages(110);
        }
        return false;
    }

    @Override // android.media.MediaPlayer.OnVideoSizeChangedListener
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, final int width, final int height) {
        if (this.listener != null) {
            ThreadUtil.getCallbackExecutor().post(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    p$a callback = (p$a) MediaPlayerWrapper.this.listener;
                    p controller = callback.this$0;
                    if (p.B(controller) != null) {
                        p.B(controller).c(width, height);
                    }
                    // The dimensions also go to a background-executor task built from the
                    // callback, which keeps that work off the callback thread.
                    ThreadUtil.getBackgroundExecutor().execute(new com.norvabex.sspsdk.a.f.a(callback, width, height));
                    p.m(controller).i0();
                }
            });
        }
    }

    public final void cancelTimeout() {
        // Called from caller threads; the handler's message queue allows removal from any thread.
        if (this.timeoutHandler.hasMessages(110)) {
            this.timeoutHandler.removeMessages(110);
        }
    }

    public static int getBufferTimeout() {
        return bufferTimeout;
    }
}
