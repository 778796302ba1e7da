package unnamed;

import com.cssq.ad.SQAdManager;

/**
 * initAd 的配置: carries its values until SdkInitializer runs it, then fills AppInitConfig (the only
 * config the init flow reads) and tells the ad layer what it serves. The ad unit settings (app id,
 * per-format ad maps, request and pool limits) are used only to tell which formats have ad
 * units.
 */
public final class SdkInitCallback {

    private final PluginDelegate delegate;
    private final boolean onlySplashAd;
    private final String realChannel;
    private final String umKey;
    private final boolean isAgreement;

    public SdkInitCallback(String pangleAppId, String appName, PluginDelegate delegate, String version, String client,
                           String projectId, int preloadTime, String splashADMap, int splashReqMax, int splashPoolMax,
                           int splashColdSplashAdMax, int splashReSplashTimeLimit, String rewardADMap, int rewardReqMax,
                           int rewardPoolMax, String interactionADMap, int interactionReqMax, int interactionPoolMax,
                           String feedADMap, int feedReqMax, int feedPoolMax, int feedRefreshTimeLimit,
                           String fullVideoADMap, int fullVideoReqMax, int fullVideoPoolMax, String userId,
                           String realChannel, String umKey, boolean isAgreement, boolean isSubpackage) {
        this.delegate = delegate;
        this.onlySplashAd = !splashADMap.isEmpty() && rewardADMap.isEmpty() && interactionADMap.isEmpty()
                && feedADMap.isEmpty() && fullVideoADMap.isEmpty();
        this.realChannel = realChannel;
        this.umKey = umKey;
        this.isAgreement = isAgreement;
    }

    public void onInit() {
        AppInitConfig config = AppInitConfig.getInstance();
        config.setChannel(delegate.channelName);
        config.setRealChannel(realChannel);
        config.setUmKey(umKey);
        config.setAgreePrivacy(isAgreement);
        AdSdkHelper.INSTANCE.accessPem = delegate.accessPem;
        SQAdManager.INSTANCE.setOnlySplashAd(onlySplashAd);
    }
}
