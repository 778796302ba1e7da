/*
 * Writes the SDK's debug messages, each with a throwable, to the Android log at debug level.
 */
package unnamed;

import android.util.Log;

/**
 * The SDK's debug log.
 */
public final class Logger {
    private Logger() {
    }

    public static void d(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }
}
