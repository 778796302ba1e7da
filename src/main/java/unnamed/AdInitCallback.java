package unnamed;

/**
 * The steps of the ad init flow (AdHelper). The plug-in waits for onInitSuccess; the other steps
 * have empty default bodies, so a caller overrides only the ones it needs.
 */
public interface AdInitCallback {
    void onInitSuccess();

    default void onChannelChanged(String channel) {
    }

    default void onAdSdkReady() {
    }

    default void onInitComplete() {
    }

    default void onUmengReady() {
    }

    default void onNeedAgreePrivacy() {
    }
}
