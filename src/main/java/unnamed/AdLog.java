package unnamed;

import android.util.Log;

/** The SDK's debug log. */
public final class AdLog {
    private AdLog() {
    }

    public static void d(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }
}
