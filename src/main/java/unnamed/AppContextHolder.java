package unnamed;

import android.content.Context;

/**
 * Holds the application context for code that has no Context of its own.
 */
public final class AppContextHolder {
    private static Context context;

    private AppContextHolder() {
    }

    public static void setContext(Context c) {
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
