package unnamed;

/** The SDK's debug switches; in dev mode every stat extra is marked "devm:1;". */
public final class DebugSettings {
    private static final DebugSettings INSTANCE = new DebugSettings();

    public boolean devMode = false;

    public static DebugSettings getInstance() {
        return INSTANCE;
    }

    public boolean isDevMode() {
        return devMode;
    }
}
