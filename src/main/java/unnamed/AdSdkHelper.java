package unnamed;

import android.app.Application;

/**
 * 广告初始化的门面: the plug-in's side of the one AdHelper, which runs the ad init flow. It turns
 * AdHelper's first onInitComplete into the onInitSuccess the plug-in waits for, and reads what the
 * flow learnt about the user from AdUserInfo.
 */
public final class AdSdkHelper {

    public static final AdSdkHelper INSTANCE = new AdSdkHelper();

    private final AdHelper adHelper = new AdHelper();
    /** The OAID certificate, as initAd or initAdForApplication last gave it. */
    String accessPem = "";
    /** A splash init that stopped at the privacy agreement: the agreed init completes it. */
    private AdInitCallback pendingSplash;

    private AdSdkHelper() {
    }

    public void initForApplication(String accessPem) {
        this.accessPem = accessPem;
    }

    public void initSplashAd(Application application, String channel, AdInitCallback callback) {
        adHelper.startInit(application, accessPem, channel, new AdInitCallback() {
            private boolean replied;

            @Override
            public void onInitSuccess() {
            }

            @Override
            public void onChannelChanged(String channel) {
                callback.onChannelChanged(channel);
            }

            @Override
            public void onAdSdkReady() {
                callback.onAdSdkReady();
            }

            @Override
            public void onInitComplete() {
                callback.onInitComplete();
                if (!replied) {
                    replied = true;
                    callback.onInitSuccess();
                }
            }

            @Override
            public void onUmengReady() {
                callback.onUmengReady();
            }

            @Override
            public void onNeedAgreePrivacy() {
                pendingSplash = this;
                callback.onNeedAgreePrivacy();
            }
        });
    }

    /**
     * Records that the user accepted the agreement, runs the agreed init, passes a channel change on
     * as onChannel and answers onAccepted once the init is complete, completing a splash init that
     * waited for the agreement.
     */
    public void checkAgreement(Application application, AdAgreementListener listener) {
        AppInitConfig.getInstance().setAgreePrivacy(true);
        adHelper.start(application, accessPem, new AdInitCallback() {
            private boolean replied;

            @Override
            public void onInitSuccess() {
            }

            @Override
            public void onChannelChanged(String channel) {
                listener.onChannel(channel);
            }

            @Override
            public void onInitComplete() {
                if (!replied) {
                    replied = true;
                    if (pendingSplash != null) {
                        pendingSplash.onInitComplete();
                        pendingSplash = null;
                    }
                    listener.onAccepted();
                }
            }
        });
    }

    public void cancelTimers() {
        adHelper.cancelTimers();
    }

    public String getOAID() {
        return AdUserInfo.INSTANCE.getOaid();
    }

    public String getModel() {
        return AdUserInfo.INSTANCE.getModel();
    }

    public String getUA() {
        return AdUserInfo.INSTANCE.getUa();
    }

    public String getBusinessId() {
        return AdUserInfo.INSTANCE.getBusinessId();
    }

    public boolean isAscribeUser() {
        return AdUserInfo.INSTANCE.isAscribeUser();
    }

    public boolean isBlack() {
        return AdUserInfo.INSTANCE.isBlack();
    }
}
