package unnamed;

import android.app.Application;

import com.cssq.ad.SQAdManager;

/**
 * 进程级初始化: keeps the Application for the parts that get none, and lets the ad layer follow
 * the app's activities to the background and back. Running it again for the same
 * Application changes nothing.
 */
public final class SdkBootstrap {

    static Application application;

    private SdkBootstrap() {
    }

    public static void init(Application app) {
        if (application != app) {
            application = app;
            SQAdManager.INSTANCE.watchActivities(app);
        }
    }
}
