// Stand-in for the ad layer's bridge (an ad service, not rebuilt here). Each start call runs the
// callbacks it is given in the order an ad's life runs them (shown, rewarded, closed), each with an
// AdEvent, and reports the impression's eCPM to AdReportUtil. A member (SQAdManager.isMember) sees
// no ads: the call answers with an error event instead. A prepare call preloads one ad of its
// kind, which the next start of that kind shows ("preloaded" in the shown event).
package com.cssq.ad;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.cssq.ad.config.AdConfig;
import com.cssq.ad.util.AdReportUtil;

import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import unnamed.AdEvent;

public final class SQAdBridge {

    /** The stand-in price of one impression of each kind of ad. */
    private static final double FULL_VIDEO_ECPM = 30.0;
    private static final double INTERSTITIAL_ECPM = 20.0;
    private static final double REWARD_VIDEO_ECPM = 50.0;
    private static final double SPLASH_ECPM = 15.0;
    private static final double FEED_ECPM = 10.0;

    private static final String MEMBER_SEES_NO_ADS = "member: no ads";

    private final Set<String> preloaded = new HashSet<>();

    public SQAdBridge(FragmentActivity activity) {
    }

    public void prepareVideo(FragmentActivity activity) {
        preloaded.add("rewardVideo");
    }

    public void prepareInsert(FragmentActivity activity) {
        preloaded.add("interstitial");
    }

    public void startFull(FragmentActivity activity, Function1<? super AdEvent, Unit> onShow,
                          Function1<? super AdEvent, Unit> onClose, Function1<? super AdEvent, Unit> onError) {
        if (refused("fullVideo", null, onError)) {
            return;
        }
        onShow.invoke(shown("fullVideo", null, FULL_VIDEO_ECPM));
        onClose.invoke(new AdEvent("fullVideo", "onClose", null));
    }

    public void startInterstitial(FragmentActivity activity, Function1<? super AdEvent, Unit> onShow,
                                  Function1<? super AdEvent, Unit> onClose, Function1<? super AdEvent, Unit> onError) {
        if (refused("interstitial", null, onError)) {
            return;
        }
        onShow.invoke(shown("interstitial", null, INTERSTITIAL_ECPM));
        onClose.invoke(new AdEvent("interstitial", "onClose", null));
    }

    /**
     * showErrorToast also shows an error as a toast, and showBusinessId adds the business id to the
     * events. This stand-in serves every user who is no member, so forceShowBlackAd changes nothing.
     */
    public void startRewardVideo(FragmentActivity activity, Function1<? super AdEvent, Unit> onShow,
                                 Function1<? super AdEvent, Unit> onReward, Function1<? super AdEvent, Unit> onClose,
                                 Function1<? super AdEvent, Unit> onError, boolean forceShowBlackAd,
                                 boolean showErrorToast, boolean showBusinessId) {
        if (SQAdManager.INSTANCE.isMember()) {
            if (showErrorToast) {
                Toast.makeText(activity, MEMBER_SEES_NO_ADS, Toast.LENGTH_SHORT).show();
            }
            onError.invoke(withBusinessId(new AdEvent("rewardVideo", "onError", null).put("msg", MEMBER_SEES_NO_ADS), showBusinessId));
            return;
        }
        onShow.invoke(withBusinessId(shown("rewardVideo", null, REWARD_VIDEO_ECPM), showBusinessId));
        onReward.invoke(withBusinessId(new AdEvent("rewardVideo", "onReward", null), showBusinessId));
        onClose.invoke(withBusinessId(new AdEvent("rewardVideo", "onClose", null), showBusinessId));
    }

    /** Shows a splash ad in the container; the listener gets its shown and closed events. */
    public void startSplash(FragmentActivity activity, ViewGroup container, String adUUID,
                            Function1<? super AdEvent, Unit> listener) {
        if (refused("splash", adUUID, listener)) {
            return;
        }
        container.addView(adView(activity, "开屏广告"));
        listener.invoke(shown("splash", adUUID, SPLASH_ECPM));
        listener.invoke(new AdEvent("splash", "onClose", adUUID));
    }

    /** Shows a native feed ad in the container; the listener gets its shown event. */
    public void startFeed(Context context, ViewGroup container, Function1<? super AdEvent, Unit> listener) {
        if (refused("feed", null, listener)) {
            return;
        }
        container.addView(adView(context, "信息流广告"));
        listener.invoke(shown("feed", null, FEED_ECPM));
    }

    private boolean refused(String adType, String adUUID, Function1<? super AdEvent, Unit> onError) {
        if (SQAdManager.INSTANCE.isMember()) {
            onError.invoke(new AdEvent(adType, "onError", adUUID).put("msg", MEMBER_SEES_NO_ADS));
        }
        return SQAdManager.INSTANCE.isMember();
    }

    private AdEvent shown(String adType, String adUUID, double ecpm) {
        AdReportUtil.INSTANCE.reportImpression(adType, ecpm);
        return new AdEvent(adType, "onShow", adUUID).put("ecpm", ecpm).put("preloaded", preloaded.remove(adType));
    }

    private static AdEvent withBusinessId(AdEvent event, boolean showBusinessId) {
        AdConfig config = SQAdManager.INSTANCE.getConfig();
        return showBusinessId ? event.put("businessId", config != null ? config.getBusinessId() : "") : event;
    }

    private static TextView adView(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
