package unnamed;

import android.os.Build;

/**
 * The SDK's identity for request headers: the system's user agent and the SDK version.
 */
public final class PackageUtil {
    public static final String SDK_VERSION = "1.0";
    private static final PackageUtil INSTANCE = new PackageUtil();

    public static PackageUtil getInstance() {
        return INSTANCE;
    }

    public String getUserAgent() {
        return System.getProperty("http.agent", "Android " + Build.VERSION.RELEASE);
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }
}
