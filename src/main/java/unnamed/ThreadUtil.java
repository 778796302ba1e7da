/*
 * Hands out process-wide threads, each created lazily on its first request and then reused. The
 * methods are synchronized so concurrent first calls share one instance, and nothing here ever
 * stops these threads.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The SDK's threads: a timer looper, a player looper, the main thread for callbacks and a
 * background executor.
 */
public final class ThreadUtil {
    private static HandlerThread timerThread;
    private static HandlerThread playerThread;
    private static Handler callbackExecutor;
    private static Executor backgroundExecutor;

    private ThreadUtil() {
    }

    public static synchronized Looper getTimerLooper() {
        if (timerThread == null) {
            timerThread = new HandlerThread("ssp_timer");
            timerThread.start();
        }
        // getLooper blocks until the new thread has prepared its looper, so callers always get a
        // usable looper.
        return timerThread.getLooper();
    }

    public static synchronized Looper getPlayerLooper() {
        if (playerThread == null) {
            playerThread = new HandlerThread("ssp_player");
            playerThread.start();
        }
        return playerThread.getLooper();
    }

    public static synchronized Handler getCallbackExecutor() {
        if (callbackExecutor == null) {
            callbackExecutor = new Handler(Looper.getMainLooper());
        }
        return callbackExecutor;
    }

    public static synchronized Executor getBackgroundExecutor() {
        if (backgroundExecutor == null) {
            // One worker thread, so background tasks run one at a time in submission order.
            backgroundExecutor = Executors.newSingleThreadExecutor();
        }
        return backgroundExecutor;
    }
}
