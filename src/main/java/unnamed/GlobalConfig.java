package unnamed;

/** The SDK's global settings; a new order starts muted unless sound is enabled. */
public final class GlobalConfig {
    public static boolean soundEnabled = true;

    private GlobalConfig() {
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }
}
