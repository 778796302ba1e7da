/*
 * Holds one ad creative from a server response, together with its delivery, billing, reward,
 * download and tracking settings. The constructor ties the order to its group and takes the ad
 * type from the group's slot. parse then fills the fields from a JSON object, picking the creative
 * URL by ad type, template type and render type. During playback, callers read the derived values,
 * record which statistics and tracking events were sent in two bitsets, and build tunnel payloads
 * from the registered trackers. Several getters read through the group, so the group must be set
 * before they are used.
 */
package unnamed;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AdOrder {
    /**
     * Both the ad's own time position and those of every order in the group feed
     * getTimePositionKey, which strips commas from them.
     */
    public String timePosition;
    public String creativeType;
    public JSONObject appInfo;
    /**
     * Caches the payload built by getAdTunnelData; once it is non-empty, later calls return it
     * without rebuilding.
     */
    public String tunnelData;
    public JSONObject uiConfig;
    public Map<String, String> thirdHeaders;
    public String clickThroughUrl;
    public String downloadPackageName;
    public String downloadDeepLink;
    public int creativeOrientation;
    public int rewardTiming;
    public int rewardCount;
    public int[] videoPlayerTimeOutConfig;
    public int lastClickPoint;
    public String autoOpenUrl;
    public String dspName;
    /**
     * Built by parse from the "transparentEventUrls" object and keyed by TrackingEvent keys;
     * getTransparentEventUrl and the "startUrl" tracking param read from it.
     */
    public Map<String, Object> transparentEventUrls;
    public int priIndustryId;
    public String albumId;
    public String tvId;
    public String playerLink;
    public String impressionId;
    public int feInrc;
    public int verifyByServer;
    public int verifyAdvanceTime;
    public String adnCodeId;
    public String adm;
    public String adnTokenKey;
    public String h265Url;
    public String creativeId;
    public String orderItemId;
    public AdGroup group = null;
    /**
     * Stays DELIVER_UNSUPPORTED unless parse reads deliverType 2 or 6.
     */
    public DeliverType deliverType = DeliverType.DELIVER_UNSUPPORTED;
    public DownloadType clickType = DownloadType.UNKNOWN;
    /**
     * Taken from the group's slot in the constructor; it stays UNKNOW when the slot is null.
     */
    public AdType adType = AdType.UNKNOW;
    public boolean visible = true;
    public boolean hasVideo = false;
    public int index = 0;
    public int order = 0;
    public int orderItemType = 0;
    public int duration = 0;
    /**
     * -1 marks "not set by the server", which makes getImpressionTime fall back to the billing
     * points for non-roll ads.
     */
    public int impressionTime = -1;
    public int skipTime = 0;
    /**
     * Milliseconds; 5000 matches the 5-second default of the billingPoint "ap" value that parse
     * multiplies by 1000.
     */
    public int billingAp = 5000;
    public int billingCp = 0;
    public int guideShowDuration = 0;
    public long dspId = 0L;
    public int billingClickTimes = 0;
    /**
     * Atomic so that player threads can update it while buildStatExtra appends it as "pg:".
     */
    public AtomicInteger playCounter = new AtomicInteger(0);
    public int showCount = 0;
    public int needShowAppInfo = 0;
    public int downloadShowDialog = 0;
    /**
     * One bit per StatType.bit; it is only changed inside the synchronized markStatSent and
     * resetStatBits.
     */
    public long sentStatBits = 0L;
    /**
     * Holds the OR of the masks of the TrackingEvents already sent; it is only touched under this
     * object's lock.
     */
    public long sentTrackingBits = 0L;
    public long lastSentTime = 0L;
    public String templateType = "";
    public String lpSdkUrl = "";
    public String adPbCustomInfo = "";
    public String adExtras = "";
    /**
     * Keyed by tracker name; parse registers the third-party tracker and up to three tracker types
     * found in a tracking object. It is a plain HashMap, so it is not safe for concurrent writes.
     */
    public final Map<String, Tracker> trackers = new HashMap<>();
    public String creativeUrl = "";
    public JSONObject creativeObject = null;
    /**
     * ConcurrentHashMap does not accept null keys or values, which is why putExtra and putExtras
     * remove the entry instead of storing null.
     */
    public final Map<ExtraKey, Object> extras = new ConcurrentHashMap<>();
    public int downloadToolType = 0;
    public int firstDownloadType = 0;
    public String appName = "";
    public String appIcon = "";
    public String invalidReason = "";
    public String exitDialogTitle = "";
    public String countDownTitle = "";
    public String rewardedCountDownTitle = "";
    /**
     * The starting mute state follows the global sound setting: when sound is enabled the order
     * starts unmuted.
     */
    public boolean muted = !GlobalConfig.isSoundEnabled();
    public int rewardPopStyle = 0;
    public int rewardLoadTimes = 0;
    public int rewardTimes = 1;
    public int webViewDownloadInterceptor = 0;
    public int materialType = 0;
    public int playStatus = 0;
    public String trackingExtInfo = "";
    public final Map<String, String> trackingParams = new HashMap<>();
    public String price = "";
    /**
     * Stays at Long.MAX_VALUE until parse sets it, so isValid returns true for an order that was
     * never parsed.
     */
    public long validUntil = Long.MAX_VALUE;
    public int isMiniDrama = 0;
    public int fling = 0;
    public int[] trackingTimeouts;

    /**
     * Only the index, group, visibility and timeouts are set here; nearly every other field keeps
     * its default until parse runs. Note that parse replaces trackingTimeouts with the server
     * array.
     */
    public AdOrder(int index, @NonNull AdGroup group, boolean visible, int[] trackingTimeouts) {
        this.index = index;
        this.group = group;
        this.visible = visible;
        this.trackingTimeouts = trackingTimeouts;
        AdSlot slot = group.getSlot();
        if (slot != null) {
            adType = slot.getAdType();
        }
    }

    /**
     * Adds the guide time only for skippable pre-rolls, for example 15000 ms of video plus a 3000
     * ms guide gives 18000; every other delivery type returns duration alone.
     */
    public int getTotalDuration() {
        if (deliverType == DeliverType.DELIVER_SKIPPABLE_PRE_ROLL) {
            return duration + guideShowDuration;
        }
        return duration;
    }

    @NonNull
    public String buildStatExtra(StatType type) {
        // Builds semicolon-terminated "key:value;" pairs, for example "pg:3;devm:1;" for a
        // play-duration stat sent in dev mode, or an empty string for other stat types outside dev
        // mode.
        StringBuilder builder = new StringBuilder();
        if (StatType.ST_CLICK.equals(type)) {
            ClickArea clickArea = getClickArea();
            // A click with no ClickArea extra stored, or one of the wrong type, adds nothing.
            if (clickArea != null) {
                builder.append("cla:");
                builder.append(clickArea.getValue());
                builder.append(";");
            }
        } else if (StatType.ST_VIDEO_PLAY_DURATION.equals(type)) {
            builder.append("pg:");
            builder.append(playCounter);
            builder.append(";");
        }
        if (DebugSettings.getInstance().isDevMode()) {
            builder.append("devm:1;");
        }
        return builder.toString();
    }

    @NonNull
    public String getExtraString(ExtraKey key) {
        // Any non-null value is turned into text with String.valueOf; a missing key gives ""
        // rather than null.
        Object value = extras.get(key);
        if (value != null) {
            return String.valueOf(value);
        }
        return "";
    }

    public List<String> getTrackingUrls(String name, TrackingEvent event) {
        Tracker tracker = trackers.get(name);
        if (tracker != null) {
            // The tracker gets this order, so it can build the URLs from the order's fields; with
            // no tracker under the name the method returns null, not an empty list.
            return tracker.getUrls(event, this);
        }
        return null;
    }

    @NonNull
    public final JSONObject buildTrackingUrls(TrackingEvent event) throws Exception {
        JSONObject object = new JSONObject();
        // Produces {trackerName: [urls]} for one event, leaving out trackers with a null or empty
        // tunnel URL list; with no match the result is an empty object.
        for (Map.Entry<String, Tracker> entry : trackers.entrySet()) {
            Tracker value = entry.getValue();
            if (value == null) {
                continue;
            }
            List<String> list = value.getTunnelUrls(event, this);
            if (list != null && !list.isEmpty()) {
                object.putOpt(entry.getKey(), AdUtils.toJsonArray(list));
            }
        }
        return object;
    }

    public int getImpressionTime() {
        // Roll ads and any order whose impressionTime was set by parse return it as is. Otherwise
        // the first showing uses billingAp (5000 by default) and, once incrementShowCount has run,
        // billingCp.
        if (!AdType.ROLL.equals(adType) && impressionTime < 0) {
            if (showCount > 0) {
                return billingCp;
            }
            return billingAp;
        }
        return impressionTime;
    }

    public void setDurationIfUnset(int duration) {
        // Only fills a missing duration: a value of 0 or below is replaced, while a positive
        // parsed duration is kept.
        if (this.duration <= 0) {
            this.duration = duration;
        }
    }

    public void putExtra(ExtraKey key, Object value) {
        // Passing null deletes the key, because the concurrent map rejects null values.
        if (value == null) {
            extras.remove(key);
        } else {
            extras.put(key, value);
        }
    }

    public void putExtras(@NonNull Map<ExtraKey, Object> map) {
        for (Map.Entry<ExtraKey, Object> entry : map.entrySet()) {
            ExtraKey key = entry.getKey();
            Object value = entry.getValue();
            // Null keys are skipped, since the concurrent map would throw on them; null values
            // remove the existing entry.
            if (key == null) {
                continue;
            }
            if (value != null) {
                extras.put(key, value);
                continue;
            }
            extras.remove(key);
        }
    }

    /**
     * Fills this order from the server JSON; stops early with "no_url" when no creative url is found.
     */
    public void parse(@NonNull JSONObject object) {
        order = object.optInt("order");
        timePosition = object.optString("timePosition");
        this.orderItemType = object.optInt("orderItemType");
        // Only 2 and 6 are known: 2 maps to TRUEVIEW, 6 to SKIPPABLE_PRE_ROLL and anything else,
        // including a missing key, to UNSUPPORTED.
        int deliverValue = object.optInt("deliverType", 0);
        deliverType = deliverValue == 2 ? DeliverType.DELIVER_TRUEVIEW : deliverValue == 6 ? DeliverType.DELIVER_SKIPPABLE_PRE_ROLL : DeliverType.DELIVER_UNSUPPORTED;
        creativeId = object.optString("creativeId", "");
        templateType = object.optString("templateType");
        creativeType = object.optString("creativeType");
        this.orderItemId = object.optString("orderItemId", "");
        creativeObject = object.optJSONObject("creativeObject");
        // The server sends seconds, and the field stores milliseconds, so 3 becomes 3000.
        this.guideShowDuration = object.optInt("guideShowDuration", 0) * 1000;
        creativeOrientation = object.optInt("creativeOrientation", 1);
        adnTokenKey = object.optString("adnTokenKey");
        price = object.optString("price", "");
        JSONObject creative = creativeObject;
        boolean urlFound;
        if (creative != null) {
            boolean videoSource = creative.optInt("videoSource") == 1;
            String url;
            // Roll and reward ads only get a URL from the "roll" template; the other ad types
            // branch on splash render type, then on template type.
            if (!AdType.ROLL.equals(adType) && !AdType.REWARD.equals(adType)) {
                if (AdType.SPLASH.equals(adType)) {
                    // For splash ads, a "video" render type reads "dynamicUrl" through the video
                    // resolver and an "image" one reads "portraitUrl"; any other render type
                    // leaves the URL empty.
                    if (TextUtils.equals("video", getRenderType())) {
                        url = AdUtils.resolveVideoUrl(creativeObject.optString("dynamicUrl"), videoSource);
                        hasVideo = true;
                        materialType = 3;
                    } else if (TextUtils.equals("image", getRenderType())) {
                        url = creativeObject.optString("portraitUrl");
                        materialType = 2;
                    } else {
                        url = "";
                    }
                } else if ("mobile_flow_new".equals(templateType)) {
                    url = creativeObject.optString("url");
                    materialType = creativeOrientation == 2 ? 2 : 0;
                } else if (!"roll".equals(templateType)) {
                    if ("common_pause".equals(templateType)) {
                        if (TextUtils.equals("image", getRenderType())) {
                            url = creativeObject.optString("url");
                            materialType = creativeOrientation == 2 ? 2 : 0;
                        } else if (TextUtils.equals("video", getRenderType())) {
                            url = AdUtils.resolveVideoUrl(creativeObject.optString("url"), videoSource);
                            hasVideo = true;
                            materialType = creativeOrientation == 2 ? 3 : 1;
                        } else if (TextUtils.equals("html", getRenderType())) {
                            url = creativeObject.optString("url");
                        } else {
                            url = "";
                        }
                    } else if ("banner_pic".equals(templateType)) {
                        url = creativeObject.optString("url");
                        materialType = 5;
                    } else if ("mobile_focus".equals(templateType)) {
                        url = creativeObject.optString("gPhoneUrl");
                    } else {
                        url = "";
                    }
                } else {
                    url = AdUtils.resolveVideoUrl(creativeObject.optString("m400Url"), videoSource);
                    // An H.265 URL is resolved next to the main one, and getVideoUrl prefers it
                    // whenever it is non-empty.
                    h265Url = AdUtils.resolveVideoUrl(creativeObject.optString("gH265"), videoSource);
                    hasVideo = true;
                    materialType = creativeOrientation == 2 ? 3 : 1;
                }
            } else if (!"roll".equals(templateType)) {
                url = "";
            } else {
                url = AdUtils.resolveVideoUrl(creativeObject.optString("m400Url"), videoSource);
                h265Url = AdUtils.resolveVideoUrl(creativeObject.optString("gH265"), videoSource);
                hasVideo = true;
                materialType = creativeOrientation == 2 ? 3 : 1;
            }
            if (!TextUtils.isEmpty(url)) {
                creativeUrl = url;
                urlFound = true;
            } else {
                urlFound = false;
            }
        } else {
            urlFound = false;
        }
        // Without a creative URL only third-party order types go on. Any other order stops here
        // with invalidReason "no_url", and all later fields, trackers and tracking params keep
        // their defaults.
        if (!urlFound && !isThirdPartyAd()) {
            invalidReason = "no_url";
            return;
        }
        adPbCustomInfo = object.optString("adPbCustomInfo");
        lpSdkUrl = object.optString("lpSdkUrl", "");
        downloadToolType = object.optInt("downloadToolType", 0);
        firstDownloadType = object.optInt("firstDownloadType", 0);
        downloadPackageName = object.optString("downloadPackageName");
        downloadDeepLink = object.optString("downloadDeepLink");
        billingClickTimes = object.optInt("billingClickTimes");
        autoOpenUrl = object.optString("autoOpenUrl");
        dspName = object.optString("dspName");
        dspId = object.optLong("dspId");
        adm = object.optString("adm");
        adnCodeId = object.optString("adnCodeId");
        isMiniDrama = object.optInt("isMiniDrama", 0);
        // An absolute expiry in milliseconds: a missing "validTime" means 600 s, so the order is
        // valid for ten minutes from parsing.
        validUntil = System.currentTimeMillis() + object.optLong("validTime", 600L) * 1000L;
        this.transparentEventUrls = AdUtils.toMap(object.optJSONObject("transparentEventUrls"));
        uiConfig = object.optJSONObject("uiConfig");
        needShowAppInfo = object.optInt("needShowAppInfo", 0);
        downloadShowDialog = object.optInt("downloadShowDialog", 0);
        // The default reward timing depends on the type: 3 for INNERNATIVEREWARD and 30 for the
        // others. rewardCount falls back to 10 when it is missing or negative.
        rewardTiming = object.optInt("rewardTiming", adType == AdType.INNERNATIVEREWARD ? 3 : 30);
        if ((rewardCount = object.optInt("rewardCount", 10)) < 0) {
            rewardCount = 10;
        }
        // getCreativeObject returns an empty object when creativeObject is null, so these titles
        // become "" rather than throwing.
        exitDialogTitle = getCreativeObject().optString("exitDialogTitle", "");
        countDownTitle = getCreativeObject().optString("countDownTitle", "");
        rewardedCountDownTitle = getCreativeObject().optString("rewardedCountDownTitle", "");
        lastClickPoint = object.optInt("lastClickPoint", -1);
        priIndustryId = object.optInt("priIndustryId");
        albumId = object.optString("albumId");
        tvId = object.optString("tvId");
        playerLink = object.optString("playerLink");
        videoPlayerTimeOutConfig = AdUtils.toIntArray(object.optJSONArray("videoPlayerTimeOutConfig"));
        trackingTimeouts = AdUtils.toIntArray(object.optJSONArray("trackingTimeouts"));
        webViewDownloadInterceptor = object.optInt("mWebViewDownloadInterceptor", 0);
        impressionId = object.optString("impressionId", "");
        verifyByServer = object.optInt("verifyByServer", 0);
        verifyAdvanceTime = object.optInt("verifyAdvanceTime", 2000);
        trackingExtInfo = object.optString("trackingExtInfo", "");
        fling = object.optInt("fling", 0);
        // Makes sure the info ends with ';' so that more pairs can be appended, for example "a=1"
        // becomes "a=1;"; an empty value is left empty.
        if (!TextUtils.isEmpty(trackingExtInfo) && !trackingExtInfo.endsWith(";")) {
            trackingExtInfo = trackingExtInfo + ";";
        }
        JSONObject thirdHeaderObject = object.optJSONObject("thirdHeader");
        // thirdHeaders ends up as a non-null map, empty when "thirdHeader" is missing.
        HashMap<String, String> map = new HashMap<>();
        if (thirdHeaderObject != null) {
            Iterator<String> iterator = thirdHeaderObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = thirdHeaderObject.optString(key);
                if (value != null) {
                    map.put(key, value);
                }
            }
        }
        thirdHeaders = map;
        // If the creative has no "appName", "account" is used; in the same way "portrait" stands
        // in for a missing "appIcon".
        if (AdTextUtils.isEmpty(appName = getCreativeObject().optString("appName"))) {
            appName = getCreativeObject().optString("account");
        }
        if (AdTextUtils.isEmpty(appIcon = getCreativeObject().optString("appIcon"))) {
            appIcon = getCreativeObject().optString("portrait");
        }
        // "adConfigInfo" is JSON sent as a string and parsed again here; malformed text is
        // ignored, and the reward settings keep their defaults of 0, 0 and 1.
        String adConfigText = object.optString("adConfigInfo", "");
        if (!TextUtils.isEmpty(adConfigText)) {
            try {
                JSONObject adConfig = new JSONObject(adConfigText);
                rewardPopStyle = adConfig.optInt("rewardPopStyle", 0);
                rewardLoadTimes = adConfig.optInt("rewardLoadTimes", 0);
                rewardTimes = adConfig.optInt("rewardTimes", 1);
            } catch (JSONException e) {
            }
        }
        JSONObject extrasObject = object.optJSONObject("adExtras");
        if (extrasObject != null) {
            JSONObject appInfoObject = extrasObject.optJSONObject("appInfo");
            appInfo = appInfoObject;
            // An empty appInfo object counts as none, which keeps shouldShowAppInfo false.
            if (appInfoObject != null && appInfoObject.length() == 0) {
                appInfo = null;
            }
            adExtras = extrasObject.toString();
        }
        clickThroughUrl = object.optString("clickThroughUrl");
        String clickThroughType = object.optString("clickThroughType", "0");
        DownloadType type;
        // Maps "0" and "1" (and a missing value) to DEFAULT, "11" to DIRECT_DOWNLOAD, "14" to
        // DEEPLINK and "67" to REGISTRATION; any other code gives UNKNOWN.
        if (!"0".equals(clickThroughType) && !"1".equals(clickThroughType)) {
            if ("11".equals(clickThroughType)) {
                type = DownloadType.DIRECT_DOWNLOAD;
            } else if ("14".equals(clickThroughType)) {
                type = DownloadType.DEEPLINK;
            } else if ("67".equals(clickThroughType)) {
                type = DownloadType.REGISTRATION;
            } else {
                type = DownloadType.UNKNOWN;
            }
        } else {
            type = DownloadType.DEFAULT;
        }
        clickType = type;
        // A DEFAULT click has nowhere to go when the order is not third-party, has no
        // click-through URL and does not render html, so it is downgraded to UNKNOWN.
        if (DownloadType.DEFAULT == type && !isThirdPartyAd() && clickThroughUrl.isEmpty() && !TextUtils.equals("html", getRenderType())) {
            clickType = DownloadType.UNKNOWN;
        }
        // Seconds are converted to milliseconds, and a positive creative duration overrides the
        // top-level value: top-level 15 with creative 20 gives 20000.
        duration = object.optInt("duration", 0) * 1000;
        JSONObject creativeJson = creativeObject;
        if (creativeJson != null) {
            int creativeDuration = creativeJson.optInt("duration", -1);
            if (creativeDuration > 0) {
                duration = creativeDuration * 1000;
            }
        }
        // Reward ads default to -1 s, which is stored as -1000. Other ads default to 5 s, and a
        // negative value is also replaced by 5, giving 5000.
        if (AdType.REWARD.equals(adType)) {
            skipTime = object.optInt("skipTime", -1) * 1000;
        } else {
            int skipSeconds = object.optInt("skipTime", 5);
            skipTime = (skipSeconds < 0 ? 5 : skipSeconds) * 1000;
        }
        // impressionTime is either seconds or a percentage of the duration
        String impressionTimeText = object.optString("impressionTime");
        // This must follow the duration step because percentages use it: "3" gives 3000, and "50%"
        // with a 20000 ms duration gives 10000. Negative or unparsable values leave -1.
        if (!AdTextUtils.isEmpty(impressionTimeText)) {
            try {
                if (!impressionTimeText.contains("%")) {
                    int seconds = Integer.parseInt(impressionTimeText);
                    if (seconds >= 0) {
                        impressionTime = seconds * 1000;
                    }
                } else {
                    int percent = Integer.parseInt(impressionTimeText.replace("%", ""));
                    if (percent >= 0) {
                        impressionTime = duration * percent / 100;
                    }
                }
            } catch (Exception e) {}
        } else {
            // The billing points are only read when no impressionTime was given; an "ap" of 5 and
            // a "cp" of 0 become 5000 and 0 ms.
            JSONObject billingPoint = object.optJSONObject("billingPoint");
            if (billingPoint != null) {
                billingAp = billingPoint.optInt("ap", 5) * 1000;
                billingCp = billingPoint.optInt("cp", 0) * 1000;
            }
        }
        // The third-party tracker is always registered. The three optional trackers are only added
        // when the factory builds a non-null one from the tracking object.
        trackers.put("thirdParty", new ThirdPartyTracker(object));
        JSONObject iqiyiTracking = object.optJSONObject("iqiyiTracking");
        if (iqiyiTracking != null) {
            EventTracker cupidTracker = TrackerFactory.create("cupidTracking", iqiyiTracking);
            if (cupidTracker != null) {
                trackers.put("cupidTracking", cupidTracker);
            }
            EventTracker adxTracker = TrackerFactory.create("adxTracking", iqiyiTracking);
            if (adxTracker != null) {
                trackers.put("adxTracking", adxTracker);
            }
            EventTracker qilinTracker = TrackerFactory.create("qilinTracking", iqiyiTracking);
            if (qilinTracker != null) {
                trackers.put("qilinTracking", qilinTracker);
            }
        }
        // These params go along with tracking; coverUrl and startUrl are only added when they are
        // present.
        trackingParams.put("orderItemType", "" + this.orderItemType);
        trackingParams.put("impressionId", impressionId);
        String coverUrl = getCoverUrl();
        if (!TextUtils.isEmpty(coverUrl)) {
            trackingParams.put("coverUrl", coverUrl);
        }
        Map<String, Object> eventUrls = this.transparentEventUrls;
        Object startUrl;
        if (eventUrls != null) {
            startUrl = eventUrls.get(TrackingEvent.TRACKING_START.getKey());
        } else {
            startUrl = null;
        }
        if (startUrl != null) {
            trackingParams.put("startUrl", String.valueOf(startUrl));
        }
        trackingParams.put("price", price);
        if (adType == AdType.REWARD) {
            // Reward orders log their verification mode, reward times, statistics info, event URLs
            // and creative URL under this order's index.
            RewardLog.getInstance().log(index, "verify:", verifyByServer, "count:", rewardTimes, getStatisticsInfo(), object.optJSONObject("transparentEventUrls"), creativeUrl);
        }
    }

    @NonNull
    public String getVideoUrl() {
        // An H.265 URL, which only the roll template sets, takes precedence over creativeUrl.
        if (!TextUtils.isEmpty(h265Url)) {
            return h265Url;
        }
        return creativeUrl;
    }

    public void parseCupidTracking(@NonNull JSONObject object, Map<String, Object> map) {
        // Overwrites timePosition with "w" and replaces any tracker under this key that parse had
        // registered with one that only handles impressions.
        timePosition = object.optString("w");
        EventTracker tracker = new EventTracker();
        tracker.events.add(TrackingEvent.TRACKING_IMPRESSION.getType());
        (tracker.urls = AdUtils.toMap(object)).putAll(map);
        trackers.put("cupidTracking", tracker);
    }

    public Object getTransparentEventUrl(TrackingEvent event) {
        Map<String, Object> eventUrls = this.transparentEventUrls;
        if (eventUrls != null) {
            return eventUrls.get(event.getKey());
        }
        return null;
    }

    @NonNull
    public String getButtonTitle() {
        JSONObject object = creativeObject;
        String buttonTitle;
        String title;
        if (object != null) {
            buttonTitle = object.optString("buttonTitle");
            // A deeplink order whose creative names an apk prefers "dlButtonTitle", then a prefix
            // joined to appName, and only then the plain button title.
            if (DownloadType.DEEPLINK.equals(clickType) && AdTextUtils.isNotEmpty(creativeObject.optString("apkName"))) {
                title = creativeObject.optString("dlButtonTitle");
                if (TextUtils.isEmpty(title)) {
                    if (!TextUtils.isEmpty(appName)) {
                        title = "\u53bb" + appName;
                    } else {
                        title = buttonTitle;
                    }
                }
            } else {
                title = buttonTitle;
            }
        } else {
            title = null;
        }
        // When the creative gives no title, a fixed label is used, with a different one for direct
        // downloads, so the result is never empty.
        if (AdTextUtils.isEmpty(title)) {
            if (DownloadType.DIRECT_DOWNLOAD.equals(clickType)) {
                title = "\u7acb\u5373\u4e0b\u8f7d";
            } else {
                title = "\u4e86\u89e3\u8be6\u60c5";
            }
        }
        return title;
    }

    @Nullable
    public ClickArea getClickArea() {
        // Returns null unless the stored extra really is a ClickArea.
        Object value = extras.get(ExtraKey.KEY_CLICK_AREA);
        if (value == null) {
            return null;
        }
        if (value instanceof ClickArea) {
            return (ClickArea) value;
        }
        return null;
    }

    /**
     * Marks the statistic as sent; returns true only the first time.
     */
    public synchronized boolean markStatSent(StatType type) {
        // For bit 3 with no bits set, the method returns true and leaves 8; a second call finds
        // the bit set and returns false.
        long bits = this.sentStatBits;
        int bit = type.bit;
        boolean firstTime = (1L << bit & bits) == 0L;
        this.sentStatBits = bits | 1L << bit;
        return firstTime;
    }

    /**
     * Marks the tracking event as sent; returns true only the first time.
     */
    public synchronized boolean markTrackingSent(TrackingEvent event) {
        // Unlike markStatSent, this uses the event's ready-made mask, which may cover more than
        // one bit.
        boolean firstTime = (sentTrackingBits & event.getMask()) == 0L;
        sentTrackingBits |= event.getMask();
        return firstTime;
    }

    @NonNull
    public String getCoverUrl() {
        // Video creatives show the creative's "background" image as a cover; image creatives use
        // the creative URL.
        if (hasVideo) {
            return creativeObject.optString("background");
        }
        return creativeUrl;
    }

    @NonNull
    public String getOrderKey() {
        // Joins request id, dspId, orderItemId, creativeId and templateType (or creativeType when
        // the template is empty) with "||", for example "r||0||i||c||roll".
        String prefix = group.getRequestId() + "||" + dspId + "||" + orderItemId + "||" + creativeId + "||";
        return prefix + (!AdTextUtils.isEmpty(templateType) ? templateType : creativeType);
    }

    public boolean hasVideoUrl() {
        // Requires both that parse took a video branch and that a URL was found.
        return hasVideo && !TextUtils.isEmpty(creativeUrl);
    }

    public String getStatisticsInfo() {
        // Gives "sspazId:<zone>;sspadt:<type>;" followed by the raw adPbCustomInfo.
        return "sspazId:" + group.getZoneId() + ";sspadt:" + adType.getValue() + ";" + adPbCustomInfo;
    }

    public int getDownloadMode() {
        // Type 6 wins only when a package name is present. Otherwise tool types 0 and 1 shift up
        // by one (0→1, 1→2), while 2 and above pass through, so 1 and 2 both give 2.
        if (firstDownloadType == 6 && AdTextUtils.isNotEmpty(downloadPackageName)) {
            return firstDownloadType;
        }
        int toolType = downloadToolType;
        return toolType <= 1 ? toolType + 1 : toolType;
    }

    @Nullable
    public AdSlot getSlot() {
        // Null-safe, unlike getOrderKey and getTimePositionKey, which use group directly.
        AdGroup adGroup = this.group;
        if (adGroup != null) {
            return adGroup.slot;
        }
        return null;
    }

    @NonNull
    public String getTimePositionKey() {
        // Gives "request:thisPosition:" followed by every group order's position joined with "|",
        // commas removed, for example "r:12:12|30".
        String prefix = group.getRequestId() + ":" + timePosition.replaceAll(",", "") + ":";
        List<String> list = new ArrayList<>();
        List<AdOrder> orders = group.orders;
        if (orders != null && !orders.isEmpty()) {
            for (AdOrder item : orders) {
                list.add(item.timePosition.replaceAll(",", ""));
            }
        }
        return prefix + AdUtils.join(list, "|");
    }

    @NonNull
    public String getAdTunnelData() {
        // Returns the cached payload once one has been built. A build that throws returns ""
        // without caching it, so the next call tries again.
        if (!AdTextUtils.isEmpty(tunnelData)) {
            return tunnelData;
        }
        JSONStringer stringer = new JSONStringer();
        try {
            stringer.object();
            if (!TextUtils.isEmpty(trackingExtInfo)) {
                stringer.key("trackingExtInfo").value(trackingExtInfo);
            }
            // Mini-drama orders carry impression and album data (albumId for value 1, tvId for 2)
            // plus conversion URLs; the others carry download settings and download, downloaded
            // and installed URLs.
            if (isMiniDramaOrder()) {
                stringer.key("impression_id").value(impressionId);
                stringer.key("album_id").value(isMiniDrama == 1 ? albumId : tvId);
                TrackingEvent conversion = TrackingEvent.TRACKING_CONVERSION;
                stringer.key(conversion.getKey()).value(buildTrackingUrls(conversion));
            } else {
                stringer.key("downloadToolType").value(downloadToolType);
                stringer.key("firstDownloadType").value(firstDownloadType);
                stringer.key("downloadPackageName").value(downloadPackageName);
                stringer.key("downloadDeepLink").value(downloadDeepLink);
                JSONStringer extraJsonStringer = stringer.key("extraJson");
                JSONObject object = new JSONObject();
                try {
                    object.put("fe_inrc", String.valueOf(feInrc));
                } catch (JSONException e) {
                    Logger.d("iad_ad", "constructExtraJson(): ", e);
                }
                extraJsonStringer.value(object);
                TrackingEvent download = TrackingEvent.TRACKING_DOWNLOAD;
                stringer.key(download.getKey()).value(buildTrackingUrls(download));
                TrackingEvent downloaded = TrackingEvent.TRACKING_DOWNLOADED;
                stringer.key(downloaded.getKey()).value(buildTrackingUrls(downloaded));
                TrackingEvent installed = TrackingEvent.TRACKING_INSTALLED;
                stringer.key(installed.getKey()).value(buildTrackingUrls(installed));
            }
            stringer.endObject();
            return tunnelData = stringer.toString();
        } catch (Exception e) {
            Logger.d("iad_ad", "getAdTunnelData(): ", e);
            return "";
        }
    }

    public final String getDisplayName() {
        if (!TextUtils.isEmpty(appName)) {
            return appName;
        }
        return creativeId;
    }

    public String getAdm() {
        // For orderItemType 7 the markup comes from the slot by adnTokenKey, or "" with no slot;
        // every other type returns the parsed "adm".
        if (orderItemType == 7) {
            AdSlot slot = getSlot();
            if (slot != null) {
                return slot.getAdmByToken(adnTokenKey);
            }
            return "";
        }
        return adm;
    }

    public List<AdOrder> getCandidateOrders() {
        return group.candidateOrders;
    }

    public int getSkipTime() {
        return skipTime;
    }

    @NonNull
    public String getExitDialogTitle() {
        return exitDialogTitle;
    }

    public String getAlbumId() {
        return albumId;
    }

    public Map<String, String> getTrackingParams() {
        return trackingParams;
    }

    public AdGroup getGroup() {
        return group;
    }

    public int getGuideShowDuration() {
        return guideShowDuration;
    }

    public int getDisplaySubCount() {
        // Integer math on getDisplayCount: the count divided by 100, then multiplied by a seeded
        // factor from 5 to 18; for 10010 that is 100 times the factor.
        return getDisplayCount() / 100 * (new Random(getDisplayName().hashCode()).nextInt(14) + 5);
    }

    public int getMaterialType() {
        return materialType;
    }

    public String getTemplateType() {
        return templateType;
    }

    public String getImpressionId() {
        return impressionId;
    }

    @Nullable
    public JSONObject getAppInfo() {
        return appInfo;
    }

    public int getFeInrc() {
        return feInrc;
    }

    public Map<String, String> getThirdHeaders() {
        return thirdHeaders;
    }

    @NonNull
    public String getInvalidReason() {
        return invalidReason;
    }

    // seeded by the display name so the same ad always shows the same value
    public int getDisplayCount() {
        // nextInt(999) gives 0 to 998, so the result runs from 10 to 9980010 in steps of 10000.
        return new Random(getDisplayName().hashCode()).nextInt(999) * 10000 + 10;
    }

    public int getLastClickPoint() {
        return lastClickPoint;
    }

    public String getTimePosition() {
        return timePosition;
    }

    public synchronized long getLastSentTime() {
        return lastSentTime;
    }

    @NonNull
    public String getAppIcon() {
        return appIcon;
    }

    @NonNull
    public String getLpSdkUrl() {
        return lpSdkUrl;
    }

    public int getOrder() {
        return order;
    }

    @NonNull
    public String getAppName() {
        return appName;
    }

    public int incrementShowCount() {
        // Raising this past zero makes getImpressionTime switch from billingAp to billingCp for
        // non-roll orders.
        return ++showCount;
    }

    public String getTrackingExtInfo() {
        return trackingExtInfo;
    }

    public float getDisplayRating() {
        // Seeded like getDisplayCount; nextInt(5) gives 0 to 4, so the rating is one of 4.5, 4.6,
        // 4.7, 4.8 or 4.9.
        return new Random(getDisplayName().hashCode()).nextInt(5) / 10.0F + 4.5F;
    }

    public int[] getTrackingTimeouts() {
        return trackingTimeouts;
    }

    public String getAutoOpenUrl() {
        return autoOpenUrl;
    }

    public int getRewardLoadTimes() {
        return rewardLoadTimes;
    }

    public synchronized void setLastSentTime(long lastSentTime) {
        this.lastSentTime = lastSentTime;
    }

    public String getTvId() {
        return tvId;
    }

    public int getRewardTimes() {
        return rewardTimes;
    }

    @Nullable
    public JSONObject getUiConfig() {
        return uiConfig;
    }

    public int getVerifyAdvanceTime() {
        return verifyAdvanceTime;
    }

    public void setMute(boolean muted) {
        this.muted = muted;
    }

    public int getBillingClickTimes() {
        return billingClickTimes;
    }

    public String getOrderItemId() {
        return orderItemId;
    }

    public int getVerifyByServer() {
        return verifyByServer;
    }

    public DownloadType getClickType() {
        return clickType;
    }

    public synchronized void resetStatBits() {
        sentStatBits = 0L;
    }

    public int[] getVideoPlayerTimeOutConfig() {
        return videoPlayerTimeOutConfig;
    }

    /**
     * Reads the tracking bits under the same lock that markTrackingSent uses to write them.
     */
    public synchronized boolean isImpressionSent() {
        return (sentTrackingBits & TrackingEvent.TRACKING_IMPRESSION.getMask()) != 0L;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public int getWebViewDownloadInterceptor() {
        return webViewDownloadInterceptor;
    }

    public boolean isThirdPartyAd() {
        int type = this.orderItemType;
        return type == 4 || type == 8 || type == 7 || type == 5;
    }

    public int getOrderItemType() {
        return orderItemType;
    }

    public int getShowCount() {
        return showCount;
    }

    @NonNull
    public String getAdExtras() {
        return adExtras;
    }

    public boolean isMute() {
        return muted;
    }

    public void setFeInrc(int feInrc) {
        this.feInrc = feInrc;
    }

    @NonNull
    public String getCountDownTitle() {
        return countDownTitle;
    }

    public boolean isMiniDramaOrder() {
        int type = isMiniDrama;
        // Only 1 and 2 count; getAdTunnelData uses 1 to choose albumId and 2 to choose tvId.
        return type == 1 || type == 2;
    }

    public String getPlayerLink() {
        return playerLink;
    }

    public int getIndex() {
        return index;
    }

    public boolean isRoll() {
        return "roll".equals(templateType) || DeliverType.DELIVER_SKIPPABLE_PRE_ROLL.equals(deliverType);
    }

    public void setPlayCounter(int value) {
        playCounter.set(value);
    }

    public String getCreativeId() {
        return creativeId;
    }

    public int getPlayCounter() {
        return playCounter.get();
    }

    public boolean isSpecialIndustryDefaultClick() {
        return DownloadType.DEFAULT.equals(clickType) && priIndustryId == 3014;
    }

    @NonNull
    public JSONObject getCreativeObject() {
        JSONObject object = creativeObject;
        // A missing creative gives a new empty object on every call, so anything written into the
        // result is not kept.
        return object == null ? new JSONObject() : object;
    }

    public Map<ExtraKey, Object> getExtras() {
        return extras;
    }

    public int getCreativeOrientation() {
        return creativeOrientation;
    }

    public boolean isValid() {
        // The check is inclusive, so the order still counts as valid in the exact millisecond of
        // validUntil.
        return validUntil >= System.currentTimeMillis();
    }

    @NonNull
    public String getCreativeUrl() {
        return creativeUrl;
    }

    public String getCreativeType() {
        return creativeType;
    }

    @NonNull
    public String getSubtitle() {
        return getCreativeObject().optString("subtitle");
    }

    /** The order's log prefix. */
    public String i0() {
        // Gives, for example, "[ad 2 item7]" from index 2 and orderItemId "item7".
        return "[ad " + index + " " + orderItemId + "]";
    }

    public String getRenderType() {
        return getCreativeObject().optString("renderType");
    }

    public boolean shouldShowAppInfo() {
        // Needs both the server flag set to 1 and a non-empty appInfo, which parse keeps only when
        // it has entries.
        return needShowAppInfo == 1 && appInfo != null;
    }

    public DeliverType getDeliverType() {
        return deliverType;
    }

    public int getRewardPopStyle() {
        return rewardPopStyle;
    }

    public boolean shouldShowDownloadDialog() {
        return downloadShowDialog == 1;
    }

    public int getDownloadToolType() {
        return downloadToolType;
    }

    public int getRewardTiming() {
        return rewardTiming;
    }

    public AdType getAdType() {
        return adType;
    }

    public Long getDspId() {
        return dspId;
    }

    public String getRewardedCountDownTitle() {
        return rewardedCountDownTitle;
    }

    public boolean isFling() {
        return fling == 1;
    }

    public String getAdnCodeId() {
        return adnCodeId;
    }

    public String getDspName() {
        return dspName;
    }

    public int getRewardPlayingStyle() {
        // Always 0 whatever the parsed data.
        return 0;
    }

    public int getDuration() {
        return duration;
    }
}
