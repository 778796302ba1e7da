/*
 * Bridges a Flutter host to native ad, drama and device-info services through one MethodChannel
 * handler and one EventChannel stream. onMethodCall dispatches on the method name. Some cases
 * answer at once; others start ad or SDK work whose callbacks answer later, or send AdEvent data
 * through the stored event sink. Setup calls write shared state: initAd stores channelName and
 * accessPem, acceptedAgreementForSplash sets agreed and channelName, and the DPSdk init callback
 * sets sdkInitialized. Later calls read that state, so initialisation calls are expected to run
 * before the calls that use it. Platform view factories are registered here, and per-view channels
 * are cached by name.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPSdkConfig;
import com.cssq.ad.SQAdBridge;
import com.cssq.ad.SQAdManager;
import com.cssq.ad.util.AdReportUtil;
import com.cssq.ad.util.LogUtil;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;
import com.zero.flutter_gromore_ads.page.AdSplashActivity;
import com.zero.flutter_gromore_ads.page.DrawVideoFullScreenActivity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewRegistry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 用于跟Ad层交互的代理类
 */
public final class PluginDelegate implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    /**
     * Host Activity for the delegate's whole life. Ad display, activity launches and UI-thread
     * posting all need it to be a FragmentActivity; other Activity types make most ad calls reply
     * without doing anything.
     */
    @NotNull
    public final Activity activity;
    @NotNull
    public final MethodChannel methodChannel;
    /**
     * Set by onListen and cleared by onCancel. While it is null, addEvent drops every event, so ad
     * callbacks reach Dart only while a listener is attached.
     */
    @Nullable
    public EventChannel.EventSink eventSink;
    /**
     * Becomes true only through onDpInitResult after a successful DPSdk init. initVideo then
     * replies true at once instead of initialising again.
     */
    public boolean sdkInitialized;
    /**
     * Written by initAd from its isAgreement argument and set to true when the splash agreement
     * flow reports acceptance. Nothing in this class reads it back.
     */
    public boolean agreed;
    public final String logTag;

    // 有必要的字段 需要用于超级广告的初始化
    @NotNull
    public String accessPem = "";
    @NotNull
    public String channelName = "";

    // 超级广告的桥
    @Nullable
    public SQAdBridge adBridge;

    @NotNull
    public final FlutterPlugin.FlutterPluginBinding flutterPluginBinding;
    /**
     * Caches the per-view MethodChannels created by getOrCreateChannel, keyed by channel name, so
     * one name always maps to one channel instance.
     */
    @NotNull
    public final Map<String, MethodChannel> channelMap;
    /**
     * View type ids that Dart must use to embed the matching platform view. Only
     * registerPlatformViews registers them. createChannelAndRegisterPlatformView registers under
     * caller-chosen names instead.
     */
    @NotNull
    public static final String FEED_VIEW_TYPE = "plugins.com.sq.flutter/feed_view";
    @NotNull
    public static final String DRAW_FULL_VIEW_TYPE = "plugins.com.sq.flutter/draw_full_view";
    @NotNull
    public static final String DRAMA_HOME_VIEW_TYPE = "plugins.com.sq.flutter/drama_home_view";
    @NotNull
    public static final String DRAMA_PLAY_VIEW_TYPE = "plugins.com.sq.flutter/drama_play_view";

    /**
     * Maps a detected manufacturer to the code returned by getRealChannel. Two constants carry the
     * same code, so a code does not identify exactly one constant. DEFAULT covers both unknown and
     * empty manufacturers.
     */
    public enum Manufacturer {

        OPPO("001"),
        VIVO("002"),
        XIAOMI("003"),
        HUEWAI("004"),
        HUAWAI("004"),
        DEFAULT("000");

        /**
         * Mutable on a shared enum constant. A change made through setCode is seen by every later
         * getRealChannel call in the process.
         */
        @NotNull
        public String code;

        Manufacturer(String code) {
            this.code = code;
        }

        @NotNull
        public final String getCode() {
            return this.code;
        }

        /**
         * Replaces the code on the enum singleton itself, not on a copy, so the change is global
         * until it is set again.
         */
        public final void setCode(@NotNull String code) {
            this.code = code;
        }
    }

    /**
     * Weak, so this static does not keep the delegate or its Activity alive. Callers must expect
     * null from get() once the delegate has been collected.
     */
    @Nullable
    public static WeakReference<PluginDelegate> instanceRef;
    /**
     * Exposes instanceRef through getter and setter methods.
     */
    @NotNull
    public static final Companion Companion = new Companion();

    /**
     * Runs setup in a fixed order. The ad bridge is created only for a FragmentActivity. Then the
     * static instance reference is published, MMKV is initialised with error-level logging, the
     * SDK bootstrap runs on the Application, and finally the channel cache is created.
     */
    public PluginDelegate(@NotNull Activity activity, @NotNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding, @NotNull MethodChannel methodChannel) {
        this.activity = activity;
        this.flutterPluginBinding = flutterPluginBinding;
        this.methodChannel = methodChannel;
        this.logTag = PluginDelegate.class.getSimpleName();

        // 如果是FragmentActivity才创建
        if (activity instanceof FragmentActivity) {
            // adBridge stays null for a plain Activity. That null is what makes the prepare and
            // show methods skip their work.
            adBridge = new SQAdBridge((FragmentActivity) activity);
        }

        // Each new delegate replaces the previous static reference, so only the most recent
        // instance can be found through Companion.
        instanceRef = new WeakReference<>(this);
        MMKV.initialize(activity, MMKVLogLevel.LevelError);
        SdkBootstrap.init(activity.getApplication());
        // Assigned last. Nothing in the constructor may call getOrCreateChannel before this line,
        // or the map would still be null.
        this.channelMap = new LinkedHashMap<>();
    }

    /**
     * A null sink is ignored, and any previously stored sink is kept rather than cleared.
     */
    @Override
    public void onListen(@Nullable Object arguments, @Nullable EventChannel.EventSink events) {
        if (events != null) {
            this.eventSink = events;
        }
    }

    /**
     * After this, addEvent silently drops events until onListen supplies a new sink.
     */
    @Override
    public void onCancel(@Nullable Object arguments) {
        this.eventSink = null;
    }

    /**
     * Replies exactly once for each recognised method, either at once or from an asynchronous
     * callback. Each case returns so the trailing notImplemented is reached only for a null or
     * unmatched method name.
     */
    @Override
    public void onMethodCall(@NotNull MethodCall call, @NotNull MethodChannel.Result result) {
        String method = call.method;

        if (method != null) {
            switch (method) {
                case "initAd":
                    initAd(call, result);
                    return;
                case "initAdForSplash": {
                    // The reply is sent only from onInitSuccess. If that callback never fires, the
                    // Dart call stays pending. channelName is whatever was stored earlier, empty
                    // if nothing set it.
                    AdSdkHelper.INSTANCE.initSplashAd(this.activity.getApplication(), this.channelName, new AdInitCallback() {
                        @Override
                        public void onInitSuccess() {
                            result.success("startover");
                        }
                    });
                    return;
                }
                case "acceptedAgreementForSplash": {
                    // Of the five callbacks, only onAccepted replies. Decline, close and retry
                    // send nothing to Dart, and onChannel only records the channel.
                    AdSdkHelper.INSTANCE.checkAgreement(this.activity.getApplication(), new AdAgreementListener() {
                        @Override
                        public void onAccepted() {
                            // Acceptance is recorded before the reply, so agreed is already true
                            // when Dart resumes.
                            agreed = true;
                            result.success("startover");
                        }

                        // Intentionally empty. A declined agreement produces no reply to this
                        // call.
                        @Override
                        public void onDeclined() {
                        }

                        @Override
                        public void onClosed() {
                        }

                        @Override
                        public void onRetry() {
                        }

                        @Override
                        public void onChannel(@NotNull String channel) {
                            // Overwrites the channel that initAd may have stored.
                            // getVariableChannel then returns this value.
                            channelName = channel;
                        }
                    });
                    return;
                }
                case "initAdForApplication":
                    // Uses accessPem as stored by initAd. Replies true without waiting for any
                    // result from the call.
                    AdSdkHelper.INSTANCE.initForApplication(this.accessPem);
                    result.success(true);
                    return;
                case "initVideo":
                    initVideo(call, result);
                    return;
                case "prepareVideo":
                    prepareVideo(call, result);
                    return;
                case "prepareInterstitial":
                    prepareInterstitial(call, result);
                    return;
                case "requestPermissionIfNecessary":
                    requestPermissionIfNecessary(call, result);
                    return;
                case "showInterstitialFullAd":
                    showInterstitialFullAd(call, result);
                    return;
                case "showInterstitialAd":
                    showInterstitialAd(call, result);
                    return;
                case "showSplashAd":
                    showSplashAd(call, result);
                    return;
                case "startNativeVideo":
                    // Replies true whether or not the full-screen page actually opened. It does
                    // not open when the Activity is not a FragmentActivity.
                    openDrawVideoFullScreen();
                    result.success(true);
                    return;
                case "showRewardVideoAd":
                    showRewardVideo(call, result);
                    return;
                case "isShowAd":
                    // Always true. No ad state is consulted.
                    result.success(true);
                    return;
                case "requestDrama":
                    requestDrama2(call, result);
                    return;
                case "requestDramaByCategory":
                    requestDramaByCategory2(call, result);
                    return;
                case "requestAllDrama":
                    requestAllDrama2(call, result);
                    return;
                case "searchDrama":
                    searchDrama2(call, result);
                    return;
                case "getVariableChannel":
                    // Returns the channel last stored by initAd or by the splash agreement
                    // callback, or an empty string before either has run.
                    result.success(this.channelName);
                    return;
                case "getOAID":
                    result.success(AdSdkHelper.INSTANCE.getOAID());
                    return;
                case "getRealChannel":
                    // Replies with the code string of the detected manufacturer, for example
                    // DEFAULT's "000" when no keyword matches.
                    result.success(this.detectManufacturer().getCode());
                    return;
                case "getModel":
                    result.success(AdSdkHelper.INSTANCE.getModel());
                    return;
                case "getUA":
                    result.success(AdSdkHelper.INSTANCE.getUA());
                    return;
                case "getBusinessId":
                    result.success(AdSdkHelper.INSTANCE.getBusinessId());
                    return;
                case "createChannelAndRegisterPlatformView": {
                    String viewChannelName = call.argument("channelName");
                    // A missing name becomes the empty string. That string is then used both as
                    // the channel name and as the view type id.
                    if (viewChannelName == null) {
                        viewChannelName = "";
                    }

                    BinaryMessenger binaryMessenger = flutterPluginBinding.getBinaryMessenger();
                    // Reuses the cached channel when this name was seen before. The view factory
                    // below is still registered again on every call.
                    MethodChannel channel = getOrCreateChannel(viewChannelName, binaryMessenger);
                    PlatformViewRegistry registry = flutterPluginBinding.getPlatformViewRegistry();
                    BinaryMessenger viewMessenger = flutterPluginBinding.getBinaryMessenger();
                    // Each view created from this factory talks to Dart over the named channel,
                    // not over the main methodChannel.
                    registry.registerViewFactory(viewChannelName, new FeedViewFactory(viewMessenger, this, channel));
                    result.success(true);
                    return;
                }
                case "setIsMember": {
                    String isMember = call.argument("isMember");
                    // Parsed as a decimal integer. For example "1" or "01" gives 1, while "yes", "
                    // 1" or a missing value gives null and then 0.
                    Integer memberValue = isMember != null ? StringsKt.toIntOrNull(isMember) : null;
                    int memberFlag = memberValue != null ? memberValue : 0;

                    // Only a parsed value of exactly 1 marks the user as a member. 0, 2 and
                    // unparsable input all clear membership.
                    SQAdManager.INSTANCE.setMember(1 == memberFlag);
                    result.success(true);
                    return;
                }
                case "getTodayCpm":
                    result.success(AdReportUtil.INSTANCE.getTodayCpm());
                    return;
                case "getTodayLastRewardVideoCpm":
                    result.success(AdReportUtil.INSTANCE.getTodayLastRewardVideoCpm());
                    return;
                case "isOAIDReady":
                    result.success(OaidHelper.INSTANCE.isReady());
                    return;
                case "isAscribeUser":
                    result.success(AdSdkHelper.INSTANCE.isAscribeUser());
                    return;
                case "isBackground":
                    result.success(SQAdManager.INSTANCE.isFromBack());
                    return;
                case "isOnlySplashAd":
                    result.success(SQAdManager.INSTANCE.isOnlySplashAd());
                    return;
                case "isBlack":
                    result.success(AdSdkHelper.INSTANCE.isBlack());
                    return;
                case "onEvent": {
                    String action = call.argument("action");
                    if (action == null) {
                        action = "";
                    }

                    // A missing action is reported as an empty string rather than skipped. The
                    // reply is always true.
                    EventReporter.INSTANCE.report(action);
                    result.success(true);
                    return;
                }
                default:
                    break;
            }
        }
        // Sent for a null method name or for any name not listed above.
        result.notImplemented();
    }

    /**
     * DPSdk init listener target. It stores the success flag so initVideo can skip repeat inits,
     * and it answers the pending initVideo call with that flag. The message is not used.
     */
    public static final void onDpInitResult(PluginDelegate delegate, MethodChannel.Result result, boolean success, String message) {
        delegate.sdkInitialized = success;
        result.success(success);
    }

    /**
     * Reads every init argument with a default, stores channelName and accessPem on the delegate,
     * and hands the rest to SdkInitializer. Replies true right after starting init, not after it
     * completes. Present values are cast directly, so a String key must carry a String and an int
     * key an Integer, or the cast throws.
     */
    public final void initAd(MethodCall call, MethodChannel.Result result) {
        Object value;
        value = call.argument("appName");
        final String appName = value != null ? (String) value : "";
        value = call.argument("channel");
        this.channelName = (value != null) ? (String) value : "";
        value = call.argument("realChannel");
        // Unlike the other string arguments, a missing realChannel defaults to "000", not to an
        // empty string.
        final String realChannel = value != null ? (String) value : "000";
        value = call.argument("version");
        final String version = value != null ? (String) value : "";
        value = call.argument("projectId");
        final String projectId = value != null ? (String) value : "";
        value = call.argument("client");
        final String client = value != null ? (String) value : "";
        value = call.argument("umKey");
        final String umKey = (value != null) ? (String) value : "";
        value = call.argument("accessPem");
        this.accessPem = value != null ? (String) value : "";
        value = call.argument("preloadTime");
        // Integer defaults differ by key. Request maxima default to 1, pool maxima to 0, the
        // re-splash limit to 3500 and the feed refresh limit to 30000.
        final int preloadTime = (value != null) ? (Integer) value : 1;
        value = call.argument("isAgreement");
        // Strict parsing of the string form. Boolean true or "true" gives true. "TRUE", "1" or a
        // missing value end up false. isSubpackage below follows the same rule.
        Boolean parsedAgreement = value != null ? StringsKt.toBooleanStrictOrNull(String.valueOf(value)) : null;
        boolean isAgreement = parsedAgreement != null ? parsedAgreement : false;
        value = call.argument("userId");
        final String userId = value != null ? (String) value : "";
        value = call.argument("pangleAppId");
        final String pangleAppId = value != null ? (String) value : "";
        value = call.argument("splashADMap");
        final String splashADMap = value != null ? (String) value : "";
        value = call.argument("splashReqMax");
        final int splashReqMax = value != null ? (Integer) value : 1;
        value = call.argument("splashPoolMax");
        final int splashPoolMax = value != null ? (Integer) value : 0;
        value = call.argument("splashColdSplashAdMax");
        final int splashColdSplashAdMax = value != null ? (Integer) value : 1;
        value = call.argument("splashReSplashTimeLimit");
        final int splashReSplashTimeLimit = value != null ? (Integer) value : 3500;
        value = call.argument("rewardADMap");
        final String rewardADMap = value != null ? (String) value : "";
        value = call.argument("rewardReqMax");
        final int rewardReqMax = value != null ? (Integer) value : 1;
        value = call.argument("rewardPoolMax");
        final int rewardPoolMax = value != null ? (Integer) value : 0;
        value = call.argument("interactionADMap");
        final String interactionADMap = value != null ? (String) value : "";
        value = call.argument("interactionReqMax");
        final int interactionReqMax = value != null ? (Integer) value : 1;
        value = call.argument("interactionPoolMax");
        final int interactionPoolMax = value != null ? (Integer) value : 0;
        value = call.argument("feedADMap");
        final String feedADMap = value != null ? (String) value : "";
        value = call.argument("feedReqMax");
        final int feedReqMax = value != null ? (Integer) value : 1;
        value = call.argument("feedPoolMax");
        final int feedPoolMax = value != null ? (Integer) value : 0;
        value = call.argument("feedRefreshTimeLimit");
        final int feedRefreshTimeLimit = value != null ? (Integer) value : 30000;
        value = call.argument("fullVideoADMap");
        final String fullVideoADMap = value != null ? (String) value : "";
        value = call.argument("fullVideoReqMax");
        final int fullVideoReqMax = value != null ? (Integer) value : 1;
        value = call.argument("fullVideoPoolMax");
        final int fullVideoPoolMax = value != null ? (Integer) value : 0;
        value = call.argument("isSubpackage");
        Boolean parsedSubpackage = (value != null) ? StringsKt.toBooleanStrictOrNull(String.valueOf(value)) : null;
        boolean isSubpackage = parsedSubpackage != null ? parsedSubpackage : false;

        // 记录用户是否已同意协议
        agreed = isAgreement;

        SdkInitializer initializer = SdkInitializer.INSTANCE;
        Application application = activity.getApplication();
        // Bundles every parsed value together with this delegate into one callback object, so
        // SdkInitializer receives the whole configuration at once.
        SdkInitCallback initCallback = new SdkInitCallback(pangleAppId, appName, this, version, client, projectId, preloadTime, splashADMap, splashReqMax, splashPoolMax, splashColdSplashAdMax, splashReSplashTimeLimit, rewardADMap, rewardReqMax, rewardPoolMax, interactionADMap, interactionReqMax, interactionPoolMax, feedADMap, feedReqMax, feedPoolMax, feedRefreshTimeLimit, fullVideoADMap, fullVideoReqMax, fullVideoPoolMax, userId, realChannel, umKey, isAgreement, isSubpackage);
        initializer.init(application, initCallback);
        // Answers before SdkInitializer finishes. A true reply means init was started, not that it
        // succeeded.
        result.success(true);
    }

    /**
     * Starts DPSdk at most once per successful init. The reply comes from onDpInitResult through
     * the init listener, or is false right away when there is no FragmentActivity.
     */
    public final void initVideo(MethodCall call, MethodChannel.Result result) {
        // A previous successful init short-circuits here. A failed init leaves the flag false, so
        // the next call tries again.
        if (this.sdkInitialized) {
            result.success(true);
        } else {
            Object value = call.argument("isDebug");

            // isDebug must be a Boolean when present. The same flag turns on both debug mode and
            // AppLog init.
            boolean debug = value != null ? (boolean) value : false;

            value = call.argument("jsonName");
            String jsonName = value != null ? (String) value : "";
            // The listener captures this call's result, so the pending reply is sent from the
            // SDK's init callback.
            DPSdkConfig.Builder configBuilder = (new DPSdkConfig.Builder()).debug(debug).needInitAppLog(debug)
                    .initListener((success, message) -> onDpInitResult(this, result, success, message));
            FragmentActivity currentActivity = this.getActivity();
            // Without a FragmentActivity the SDK is never started and sdkInitialized stays false.
            if (currentActivity == null) {
                result.success(false);
            } else {
                // jsonName defaults to an empty string when the argument is missing.
                DPSdk.init(currentActivity.getApplication(), jsonName, configBuilder.build());
            }
        }
    }

    // Does nothing unless the Activity is a FragmentActivity and the ad bridge exists. The reply is
    // always true.
    public final void prepareVideo(MethodCall call, MethodChannel.Result result) {
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            SQAdBridge bridge = this.adBridge;
            if (bridge != null) {
                bridge.prepareVideo(activity);
            }
        }
        result.success(true);
    }

    /**
     * Same guards as prepareVideo, but preloads an interstitial. The reply is always true, even
     * when nothing was prepared.
     */
    public final void prepareInterstitial(MethodCall call, MethodChannel.Result result) {
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            SQAdBridge bridge = this.adBridge;
            if (bridge != null) {
                bridge.prepareInsert(activity);
            }
        }
        result.success(true);
    }

    /**
     * Replies true without checking or requesting any permission.
     */
    public final void requestPermissionIfNecessary(MethodCall call, MethodChannel.Result result) {
        result.success(true);
    }

    /**
     * Shows a full-screen interstitial when the bridge and a FragmentActivity exist. All three
     * callbacks forward their AdEvent to addEvent. The reply is true at once, before the ad
     * finishes, whether or not it was shown.
     */
    public final void showInterstitialFullAd(MethodCall call, MethodChannel.Result result) {
        if (this.adBridge != null && this.activity instanceof FragmentActivity) {
            // A null call is tolerated and gives an empty adUUID. The bridge call below does not
            // receive this value.
            String adUUID = call != null ? call.argument("adUUID") : null;
            if (adUUID == null) {
                adUUID = "";
            }

            SQAdBridge bridge = this.adBridge;
            if (bridge != null) {
                // The three listeners are identical. Each forwards whatever event the bridge
                // reports to Dart through the event sink.
                bridge.startFull((FragmentActivity) this.activity, new Function1() {
                    // Kotlin-style bridge entry. It casts the argument to AdEvent and returns
                    // Unit, as a Function1 from Kotlin code must.
                    @Override
                    public Object invoke(Object arg) {
                        this.invoke((AdEvent) arg);
                        return Unit.INSTANCE;
                    }

                    public void invoke(@NotNull AdEvent it) {
                        addEvent(it);
                    }
                }, new Function1() {
                    @Override
                    public Object invoke(Object arg) {
                        this.invoke((AdEvent) arg);
                        return Unit.INSTANCE;
                    }

                    public void invoke(@NotNull AdEvent it) {
                        addEvent(it);
                    }
                }, new Function1() {
                    @Override
                    public Object invoke(Object arg) {
                        this.invoke((AdEvent) arg);
                        return Unit.INSTANCE;
                    }

                    public void invoke(@NotNull AdEvent it) {
                        addEvent(it);
                    }
                });
            }
        }
        result.success(true);
    }

    /**
     * Same flow as showInterstitialFullAd, but calls startInterstitial. Events go through
     * addEvent, and the reply is always true.
     */
    public final void showInterstitialAd(MethodCall call, MethodChannel.Result result) {
        if (this.adBridge != null && this.activity instanceof FragmentActivity) {
            String adUUID = call != null ? call.argument("adUUID") : null;
            if (adUUID == null) {
                adUUID = "";
            }

            SQAdBridge bridge = this.adBridge;
            if (bridge != null) {
                bridge.startInterstitial((FragmentActivity) this.activity, new Function1() {
                    @Override
                    public Object invoke(Object arg) {
                        this.invoke((AdEvent) arg);
                        return Unit.INSTANCE;
                    }

                    public void invoke(@NotNull AdEvent it) {
                        addEvent(it);
                    }
                }, new Function1() {
                    @Override
                    public Object invoke(Object arg) {
                        this.invoke((AdEvent) arg);
                        return Unit.INSTANCE;
                    }

                    public void invoke(@NotNull AdEvent it) {
                        addEvent(it);
                    }
                }, new Function1() {
                    @Override
                    public Object invoke(Object arg) {
                        this.invoke((AdEvent) arg);
                        return Unit.INSTANCE;
                    }

                    public void invoke(@NotNull AdEvent it) {
                        addEvent(it);
                    }
                });
            }
        }

        result.success(true);
    }

    /**
     * Opens AdSplashActivity with launch type 1 and the styling extras, then answers true at once.
     * Without the bridge or a FragmentActivity, nothing opens and the reply is still true.
     */
    public final void showSplashAd(MethodCall call, MethodChannel.Result result) {
        String value;
        if (this.adBridge != null && this.activity instanceof FragmentActivity) {
            // Every extra is read as a String and defaults to empty, including
            // progressMarginBottom. AdSplashActivity therefore receives strings only.
            value = call != null ? call.argument("adUUID") : null;
            String adUUID = value != null ? value : "";
            value = call != null ? call.argument("backgroundResource") : null;
            String backgroundResource = value != null ? value : "";
            value = call != null ? call.argument("progressMarginBottom") : null;
            String progressMarginBottom = value != null ? value : "";
            value = call != null ? call.argument("progressText") : null;
            String progressText = value != null ? value : "";
            value = call != null ? call.argument("progressTextColor") : null;
            String progressTextColor = value != null ? value : "";
            value = call != null ? call.argument("progressBackgroundColor") : null;
            String progressBackgroundColor = value != null ? value : "";
            value = call != null ? call.argument("progressColor") : null;
            String progressColor = value != null ? value : "";
            Intent intent = new Intent(this.activity, AdSplashActivity.class);
            // Launch type 1 is a fixed int extra. The remaining extras are the strings read above.
            intent.putExtra("type", 1);
            intent.putExtra("adUUID", adUUID);
            intent.putExtra("backgroundResource", backgroundResource);
            intent.putExtra("progressMarginBottom", progressMarginBottom);
            intent.putExtra("progressText", progressText);
            intent.putExtra("progressTextColor", progressTextColor);
            intent.putExtra("progressBackgroundColor", progressBackgroundColor);
            intent.putExtra("progressColor", progressColor);
            this.activity.startActivity(intent);
            // Must follow startActivity so the fade animations apply to the transition just
            // started.
            this.activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        result.success(true);
    }

    /**
     * Starts a reward video when the bridge and a FragmentActivity exist. Four event callbacks
     * feed addEvent, and three flags control display. The reply is true at once, not when the
     * video ends or a reward is earned.
     */
    public final void showRewardVideo(MethodCall call, MethodChannel.Result result) {
        if (this.adBridge != null && this.activity instanceof FragmentActivity) {
            Object value = call != null ? call.argument("adUUID") : null;
            if (value == null) {
                value = "";
            }

            String adUUID = (String) value;
            // Flag defaults: forceShowBlackAd false, isShowErrorToast true, isShowBusinessId
            // false. A present value must be a Boolean, or the cast throws.
            value = call != null ? call.argument("forceShowBlackAd") : null;
            if (value == null) {
                value = false;
            }

            boolean isForceBlackAd = (boolean) value;
            value = call != null ? call.argument("isShowErrorToast") : null;
            if (value == null) {
                value = true;
            }

            boolean isShowErrorToast = (boolean) value;
            value = call != null ? call.argument("isShowBusinessId") : null;
            if (value == null) {
                value = false;
            }

            boolean isShowBusinessId = (boolean) value;
            SQAdBridge bridge = this.adBridge;
            if (bridge != null) {
                // The four listeners are identical. Each forwards its event to Dart through
                // addEvent.
                bridge.startRewardVideo((FragmentActivity) this.activity, new Function1() {
                    @Override
                    public Object invoke(Object arg) {
                        this.invoke((AdEvent) arg);
                        return Unit.INSTANCE;
                    }

                    public void invoke(@NotNull AdEvent it) {
                        addEvent(it);
                    }
                }, new Function1() {
                    @Override
                    public Object invoke(Object arg) {
                        this.invoke((AdEvent) arg);
                        return Unit.INSTANCE;
                    }

                    public void invoke(@NotNull AdEvent it) {
                        addEvent(it);
                    }
                }, new Function1() {
                    @Override
                    public Object invoke(Object arg) {
                        this.invoke((AdEvent) arg);
                        return Unit.INSTANCE;
                    }

                    public void invoke(@NotNull AdEvent it) {
                        addEvent(it);
                    }
                }, new Function1() {
                    @Override
                    public Object invoke(Object arg) {
                        this.invoke((AdEvent) arg);
                        return Unit.INSTANCE;
                    }

                    public void invoke(@NotNull AdEvent it) {
                        addEvent(it);
                    }
                }, isForceBlackAd, isShowErrorToast, isShowBusinessId);
            }
        }

        result.success(true);
    }

    /**
     * Lists dramas in one category, page 1 and 20 items by default. Every outcome is sent with
     * result.success as a map with string code and msg keys: "0" on success, "-1" for a null model
     * or an uninitialised SDK, and otherwise the SDK error code.
     */
    public final void requestDramaByCategory2(MethodCall call, MethodChannel.Result result) {
        String category = call.argument("category");
        if (category == null) {
            category = "";
        }
        Integer pageValue = call.argument("page");
        // page and count must be Integers when present. Nothing here checks their range.
        int page = pageValue == null ? 1 : pageValue;
        Integer countValue = call.argument("count");
        int count = countValue == null ? 20 : countValue;
        // Checked on every request, independently of this delegate's sdkInitialized flag.
        if (DPSdk.isInitSuccess()) {
            DPSdk.factory().requestDramaByCategory(category, page, count, new IDPDramaListener() {
                @Override
                public void onSuccess(@Nullable DPWidgetDramaListModel model) {
                    if (model != null) {
                        // The SDK model is converted to a map, and the status keys are added to
                        // that same map. A model field named code or msg would be overwritten.
                        Map map = DPJsonParamsUtils.dramaListModelJsonParams(model);
                        map.put("code", "0");
                        map.put("msg", "请求成功");
                        result.success(map);
                    } else {
                        // A null model is reported as -1 even though the SDK called onSuccess.
                        Map map = new LinkedHashMap();
                        map.put("code", "-1");
                        map.put("msg", "请求失败");
                        result.success(map);
                    }

                }

                @Override
                public void onError(int code, @Nullable String msg) {
                    Map map = new LinkedHashMap();
                    map.put("code", String.valueOf(code));
                    map.put("msg", msg != null ? msg : "失败");
                    result.success(map);
                }
            });
        } else {
            // Sent when DPSdk is not ready, without any request being made.
            Map map = new LinkedHashMap();
            map.put("code", "-1");
            map.put("msg", "DPSdk未初始化");
            result.success(map);
        }
    }

    /**
     * Fetches dramas by id. Ids arrive as strings and are converted to longs before the request.
     * The replies use the same code and msg map format as requestDramaByCategory2.
     */
    public final void requestDrama2(MethodCall call, MethodChannel.Result result) {
        List dramaIdArgs = call.argument("dramaIds");
        ArrayList<Long> dramaIds;
        if (dramaIdArgs != null) {
            // Initial capacity equals the argument list's size, so no resizing happens during the
            // loop.
            dramaIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(dramaIdArgs, 10));
            // Every element is treated as a String. A numeric element in the Dart list would fail
            // the cast.
            for (String it : (Iterable<String>) dramaIdArgs) {
                Long dramaId = StringsKt.toLongOrNull(it);

                // Unparsable ids become 0 instead of being dropped, so positions are kept. For
                // example ["12", "x"] becomes [12, 0].
                dramaIds.add(dramaId != null ? dramaId.longValue() : 0L);
            }
        } else {
            dramaIds = new ArrayList<>();
        }

        // A missing dramaIds argument still reaches here as an empty list, and that empty list is
        // sent to the SDK.
        if (DPSdk.isInitSuccess()) {
            DPSdk.factory().requestDrama(dramaIds, new IDPDramaListener() {
                @Override
                public void onSuccess(@Nullable DPWidgetDramaListModel model) {
                    if (model != null) {
                        Map map = DPJsonParamsUtils.dramaListModelJsonParams(model);
                        map.put("code", "0");
                        map.put("msg", "请求成功");
                        result.success(map);
                    } else {
                        Map map = new LinkedHashMap();
                        map.put("code", "-1");
                        map.put("msg", "请求失败");
                        result.success(map);
                    }

                }

                @Override
                public void onError(int code, @Nullable String msg) {
                    Map map = new LinkedHashMap();
                    map.put("code", String.valueOf(code));
                    map.put("msg", msg != null ? msg : "失败");
                    result.success(map);
                }
            });
        } else {
            Map map = new LinkedHashMap();
            map.put("code", "-1");
            map.put("msg", "DPSdk未初始化");
            result.success(map);
        }

    }

    /**
     * Pages through all dramas, page 1 and 20 items by default, with the same code and msg reply
     * maps as the other drama requests.
     */
    public final void requestAllDrama2(MethodCall call, MethodChannel.Result result) {
        Integer pageValue = call.argument("page");
        int page = pageValue == null ? 1 : pageValue;
        Integer countValue = call.argument("count");
        int count = countValue == null ? 20 : countValue;
        if (DPSdk.isInitSuccess()) {
            DPSdk.factory().requestAllDrama(page, count, new IDPDramaListener() {
                @Override
                public void onSuccess(@Nullable DPWidgetDramaListModel model) {
                    if (model != null) {
                        Map map = DPJsonParamsUtils.dramaListModelJsonParams(model);
                        map.put("code", "0");
                        map.put("msg", "请求成功");
                        result.success(map);
                    } else {
                        Map map = new LinkedHashMap();
                        map.put("code", "-1");
                        map.put("msg", "请求失败");
                        result.success(map);
                    }

                }

                @Override
                public void onError(int code, @Nullable String msg) {
                    Map map = new LinkedHashMap();
                    map.put("code", String.valueOf(code));
                    map.put("msg", msg != null ? msg : "失败");
                    result.success(map);
                }
            });
        } else {
            Map map = new LinkedHashMap();
            map.put("code", "-1");
            map.put("msg", "DPSdk未初始化");
            result.success(map);
        }
    }

    /**
     * Searches dramas by text. A missing query becomes empty, fuzzy matching is on by default, and
     * paging defaults to page 1 with 20 items. Replies use the same code and msg map format.
     */
    public final void searchDrama2(MethodCall call, MethodChannel.Result result) {
        String query = call.argument("query");

        if (query == null) query = "";
        Boolean isFuzzyValue = call.argument("isFuzzy");
        // isFuzzy must be a Boolean when present. Only an explicit false turns fuzzy matching off.
        boolean isFuzzy = isFuzzyValue == null ? true : isFuzzyValue;
        Integer pageValue = call.argument("page");
        int page = pageValue == null ? 1 : pageValue;
        Integer countValue = call.argument("count");
        int count = countValue == null ? 20 : countValue;
        if (DPSdk.isInitSuccess()) {
            DPSdk.factory().searchDrama(query, isFuzzy, page, count, new IDPDramaListener() {
                @Override
                public void onSuccess(@Nullable DPWidgetDramaListModel model) {
                    if (model != null) {
                        Map map = DPJsonParamsUtils.dramaListModelJsonParams(model);
                        map.put("code", "0");
                        map.put("msg", "请求成功");
                        result.success(map);
                    } else {
                        Map map = new LinkedHashMap();
                        map.put("code", "-1");
                        map.put("msg", "请求失败");
                        result.success(map);
                    }

                }

                @Override
                public void onError(int code, @Nullable String msg) {
                    Map map = new LinkedHashMap();
                    map.put("code", String.valueOf(code));
                    map.put("msg", msg != null ? msg : "失败");
                    result.success(map);
                }
            });
        } else {
            Map map = new LinkedHashMap();
            map.put("code", "-1");
            map.put("msg", "DPSdk未初始化");
            result.success(map);
        }
    }

    /**
     * Registers the fixed view types. The feed view is always registered, using the main
     * methodChannel. The draw video and both drama views need a FragmentActivity and are skipped
     * without one.
     */
    public final void registerPlatformViews() {
        PlatformViewRegistry registry = this.flutterPluginBinding.getPlatformViewRegistry();
        BinaryMessenger binaryMessenger = this.flutterPluginBinding.getBinaryMessenger();
        // Feed views built from this factory share the plugin's main channel, unlike those from
        // createChannelAndRegisterPlatformView.
        FeedViewFactory feedViewFactory = new FeedViewFactory(binaryMessenger, this, this.methodChannel);
        registry.registerViewFactory(FEED_VIEW_TYPE, feedViewFactory);
        FragmentActivity fragmentActivity = this.getActivity();
        if (fragmentActivity != null) {
            registry = this.flutterPluginBinding.getPlatformViewRegistry();
            DrawVideoViewFactory drawVideoViewFactory = new DrawVideoViewFactory(this.flutterPluginBinding.getBinaryMessenger(), fragmentActivity);
            registry.registerViewFactory(DRAW_FULL_VIEW_TYPE, drawVideoViewFactory);
            PlatformViewRegistry dramaRegistry = this.flutterPluginBinding.getPlatformViewRegistry();
            DramaHomeViewFactory dramaHomeViewFactory = new DramaHomeViewFactory(this.flutterPluginBinding.getBinaryMessenger(), fragmentActivity);
            dramaRegistry.registerViewFactory(DRAMA_HOME_VIEW_TYPE, dramaHomeViewFactory);
            dramaRegistry = this.flutterPluginBinding.getPlatformViewRegistry();
            DramaPlayViewFactory dramaPlayViewFactory = new DramaPlayViewFactory(this.flutterPluginBinding.getBinaryMessenger(), fragmentActivity);
            dramaRegistry.registerViewFactory(DRAMA_PLAY_VIEW_TYPE, dramaPlayViewFactory);
        }
    }

    /**
     * Returns the cached channel for a name, or creates and caches one. The messenger is used only
     * on first creation, so a later call with a different messenger still gets the original
     * channel.
     */
    @NotNull
    public final MethodChannel getOrCreateChannel(@NotNull String channelName, @NotNull BinaryMessenger binaryMessenger) {
        MethodChannel channel = this.channelMap.get(channelName);
        if (channel == null) {
            channel = new MethodChannel(binaryMessenger, channelName);
            this.channelMap.put(channelName, channel);
        }

        return channel;
    }

    /**
     * Null whenever the host Activity is not a FragmentActivity.
     */
    @Nullable
    public final SQAdBridge getAdBridge() {
        return this.adBridge;
    }

    // 打开全屏Draw视频页面
    public final void openDrawVideoFullScreen() {
        // Without a FragmentActivity nothing starts and no error is raised.
        Context context = getActivity();
        if (context != null) {
            Intent intent = new Intent(context, DrawVideoFullScreenActivity.class);
            context.startActivity(intent);
        }

    }

    /**
     * Narrowing accessor used by most ad paths. Its null result is what those paths test to skip
     * work.
     */
    @Nullable
    public final FragmentActivity getActivity() {
        return this.activity instanceof FragmentActivity ? (FragmentActivity) this.activity : null;
    }

    /**
     * Forwards only AdEvent instances while a sink is attached, and drops everything else.
     * Delivery is posted to the Activity's UI thread so the sink is called on the main thread.
     */
    public final void addEvent(@NotNull Object event) {
        if (this.eventSink != null) {
            if (event instanceof AdEvent) {
                // Runs later on the UI thread, so the sink may already be cleared by then.
                // sendEventOnUiThread therefore checks it again.
                this.activity.runOnUiThread(() -> {
                    sendEventOnUiThread(this, event);
                });
            }
        }

    }

    /**
     * Lower-cases Build.MANUFACTURER and tests keyword substrings in a fixed order, returning the
     * first match. An empty value returns DEFAULT. A value containing none of the four keywords
     * also falls through to DEFAULT.
     */
    @NotNull
    public final PluginDelegate.Manufacturer detectManufacturer() {
        // The keywords are lower-cased with the same default locale, so both sides of each
        // comparison are converted the same way.
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.getDefault());
        if (TextUtils.isEmpty(manufacturer)) {
            return Manufacturer.DEFAULT;
        } else {
            LogUtil.INSTANCE.d("当前手机厂商", manufacturer);
            // Case-sensitive containment against the already lowered strings. Because order
            // decides, a name containing two keywords returns the one tested first.
            if (StringsKt.contains(manufacturer, "HUAWEI".toLowerCase(Locale.getDefault()), false)) {
                return Manufacturer.HUEWAI;
            } else {
                if (StringsKt.contains(manufacturer, "VIVO".toLowerCase(Locale.getDefault()), false)) {
                    return Manufacturer.VIVO;
                } else {
                    if (StringsKt.contains(manufacturer, "XIAOMI".toLowerCase(Locale.getDefault()), false)) {
                        return Manufacturer.XIAOMI;
                    } else {
                        // OPPO is tested last. Any name that matched none of the four keywords
                        // returns DEFAULT with code "000".
                        return StringsKt.contains(manufacturer, "OPPO".toLowerCase(Locale.getDefault()), false) ? Manufacturer.OPPO : Manufacturer.DEFAULT;
                    }
                }
            }
        }
    }

    /**
     * Reads the sink again at run time, because onCancel may have cleared it after addEvent posted
     * this task. The event is cast to AdEvent, which addEvent has already checked, and only its
     * data is sent.
     */
    public static final void sendEventOnUiThread(PluginDelegate delegate, Object event) {
        EventChannel.EventSink eventSink = delegate.eventSink;
        if (eventSink != null) {
            eventSink.success((
                    (AdEvent) event).getData()
            );
        }
    }

    /**
     * Static access point to the weak instance reference. Callers must dereference it and handle a
     * null delegate.
     */
    public static final class Companion {
        @Nullable
        public final WeakReference<PluginDelegate> getInstanceRef() {
            return PluginDelegate.instanceRef;
        }

        /**
         * Replaces the shared reference for the whole process. Passing null makes later lookups
         * find no delegate.
         */
        public final void setInstanceRef(@Nullable WeakReference<PluginDelegate> reference) {
            PluginDelegate.instanceRef = reference;
        }
    }
}
