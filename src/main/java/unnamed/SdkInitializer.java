package unnamed;

import android.app.Application;

/**
 * 按 Dart 的配置初始化: hands initAd's values on to the init flow's config before anything reads it.
 * initAd may run it again with new values.
 */
public final class SdkInitializer {

    public static final SdkInitializer INSTANCE = new SdkInitializer();

    private SdkInitializer() {
    }

    public void init(Application application, SdkInitCallback callback) {
        SdkBootstrap.init(application);
        callback.onInit();
    }
}
