/*
 * Runs a staged startup for the ad and analytics modules. startInit can first read a referrer
 * channel from an app-market content provider. It then waits for network, sends the ad-switch
 * config request, and branches on the blacklist and attribution flags in AdUserInfo. Stages hand
 * off through shared flags (configReady, oaidReady), which coroutines or the OAID callback set and
 * Timer tasks poll every 100 ms; each poll posts the next stage to the main-thread Handler. The
 * OAID is cached in MMKV under "appOaid", and a newly fetched one starts the black-id request.
 */
package unnamed

import android.app.Application
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.cssq.ad.SQAdManager
import com.cssq.ad.config.AdConfig
import com.cssq.ad.util.LogUtil
import com.cssq.ad.util.MMKVUtil
import com.cssq.startover_lib.net.failedAndError
import com.cssq.startover_lib.net.success
import com.cssq.startover_lib.repository.ReportRepository
import com.didichuxing.doraemonkit.util.NetworkUtils
import java.net.URLDecoder
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class AdHelper {
    /**
     * Makes fetchAppConfig launch its request at most once per waitForNetworkThenInit cycle, which
     * resets it to false.
     */
    private var appConfigRequested = false
    /**
     * The config coroutine sets this on success and on failure alike, so any server answer lets
     * pollConfigFlag move on.
     */
    private var configReady = false
    private var initTimer: Timer? = null

    /**
     * Set when a cached OAID exists, when OaidHelper returns null, or when the black-id request
     * finishes either way; pollOaidTimeout waits on it.
     */
    private var oaidReady = false
    private var oaidTimeoutTimer: Timer? = null
    /**
     * Counts 100 ms ticks of the OAID poll; 50 ticks reach the 5000 ms limit.
     */
    private var oaidWaitCount = 0
    private var oaidRequested = false
    private var networkTimer: Timer? = null
    private val logTag = "AdHelperTag"
    /**
     * Created on first use; every stage hand-off is posted here, so cancelTimers can drop them all
     * with one call.
     */
    private val mainHandler = lazy { Handler(Looper.getMainLooper()) }

    private var channelCode: String? = null
    /**
     * Sent as "huaweiChannelRef" in both request maps, with an empty string when null.
     */
    private var huaweiChannelRef: String? = null

    private val huaweiAppMarketUri = "content://com.huawei.appmarket.commondata/item/5"

    /**
     * Index of the referrer text in the provider row; cursors with 5 or fewer columns are rejected
     * as unsupported.
     */
    private val referrerColumnIndex = 5

    /**
     * Skips the network wait, the config request and the blacklist branching, and goes straight to
     * runInit.
     */
    fun start(app: Application, accessPem: String, adListener: AdInitCallback){
        runInit(app, accessPem, adListener)
    }

    /**
     * channelCode must be set first because isHuaweiChannel reads it; the referrer lookup runs on
     * the caller's thread before the network wait starts.
     */
    fun startInit(app: Application, accessPem: String, channel: String?, adListener: AdInitCallback){
        channelCode = channel
        if (isHuaweiChannel()){
            huaweiChannelRef = resolveReferrerChannel(app, app.packageName)
        }
        waitForNetworkThenInit(app, accessPem, adListener)
    }

    /**
     * Returns the channel cached under "saveRefChanel" if present. Otherwise it queries the
     * provider with pkgName as the selection argument and reads column 5 of the first row,
     * URL-decodes it twice, parses it as JSON and takes "channelId". Each exit logs an errType
     * code: 0 success, 1 query exception, 2 null cursor, 3 too few columns, 4 empty referrer, 5
     * and 6 decode failures, 7 JSON failure, 8 empty channelId. Only success is cached, so any
     * failure is retried on the next call.
     */
    fun resolveReferrerChannel(context: Context, pkgName: String): String? {
        val ref = MMKVUtil.get("saveRefChanel", "") as String
        if (ref.isNotEmpty()) {
            LogUtil.d(this.logTag, "saveRefChanel:$ref")
            return ref
        }
        val uri = Uri.parse(huaweiAppMarketUri)
        var cursor: Cursor? = null
        val map = HashMap<String, Any?>()
        try {
            cursor = context.contentResolver.query(
                uri,
                null,
                null,
                arrayOf(pkgName),
                null
            )
            if (cursor != null) {
                cursor.moveToFirst()
                if (cursor.columnCount > referrerColumnIndex) {
                    val rawRef = cursor.getString(referrerColumnIndex)
                    if (rawRef.isNullOrEmpty()) {
                        map["errType"] = 4
                        map["errMsg"] = " referrerEx为null"
                        reportStatus(map)
                        cursor.close()
                        return null
                    }
                    // Decoding twice handles doubly encoded text: "%257B" becomes "%7B" after the
                    // first pass and "{" after the second.
                    val level1Decode = try {
                        URLDecoder.decode(rawRef, "UTF-8")
                    } catch (e: Exception) {
                        LogUtil.e(this.logTag,"decodeUrl error ${e.message}")
                        map["errType"] = 5
                        map["errMsg"] = "一次转码异常:${e.message}"
                        reportStatus(map)
                        cursor.close()
                        return null
                    }
                    val level2Decode = try {
                        URLDecoder.decode(level1Decode, "UTF-8")
                    } catch (e: Exception) {
                        LogUtil.e(this.logTag,"decodeUrl error ${e.message}")
                        map["errType"] = 6
                        map["errMsg"] = "二次转码异常:${e.message}"
                        reportStatus(map)
                        cursor.close()
                        return null
                    }
                    return try {
                        // getString throws JSONException when the key is absent, which ends in
                        // errType 7; a present but empty value ends in errType 8.
                        val channelId = JSONObject(level2Decode).getString("channelId")
                        if (channelId.isNullOrEmpty()) {
                            map["errType"] = 8
                            map["errMsg"] = "其他原因未获取到channel"
                            reportStatus(map)
                            cursor.close()
                            return null
                        }
                        map["errType"] = 0
                        map["errMsg"] = "channel：$channelId"
                        // Once cached, later calls return at the top without querying the
                        // provider.
                        MMKVUtil.save("saveRefChanel", channelId)
                        reportStatus(map)
                        cursor.close()
                        return channelId
                    } catch (je: JSONException) {
                        je.printStackTrace()
                        map["errType"] = 7
                        map["errMsg"] = "referrerEx转JSONObject异常:${je.message}"
                        reportStatus(map)
                        cursor.close()
                        null
                    }
                } else {
                    map["errType"] = 3
                    map["errMsg"] = " cursor长度小于等于5，不支持归因"
                    reportStatus(map)
                    cursor.close()
                    return null
                }
            }
            // Reached only when the query returned a null cursor.
            map["errType"] = 2
            map["errMsg"] = "cursor为null"
            reportStatus(map)
            return null
        } catch (e: Exception) {
            map["errType"] = 1
            map["errMsg"] = "查询cursor异常:${e.message}"
            reportStatus(map)
            cursor?.close()
            return null
        }
    }

    /**
     * Resets the per-cycle flags. If already connected, posts loadConfigThenWait straight away;
     * otherwise a Timer checks connectivity every 100 ms, with no time limit, and posts it once
     * connected.
     */
    private fun waitForNetworkThenInit(
        application: Application,
        licence: String,
        adListener: AdInitCallback
    ) {
        appConfigRequested = false
        configReady = false
        oaidWaitCount = 0
        oaidRequested = false
        // Declared var because the timer task overwrites it on each check.
        var isConnected = NetworkUtils.isConnected()
        if (!isConnected) {
            networkTimer = Timer()
            // poll every 100ms until the network is available
            val task = object : TimerTask() {
                override fun run() {
                    isConnected = NetworkUtils.isConnected()
                    if (isConnected) {
                        // Cancelling both the task and its Timer stops further ticks and ends the
                        // Timer thread.
                        this.cancel()
                        networkTimer?.cancel()
                        getMainHandler().postDelayed(
                            { loadConfigThenWait(application, licence, adListener) },
                            0L
                        )
                    }
                }
            }
            networkTimer?.schedule(task, 0L, 100L)
        } else {
            getMainHandler().postDelayed(
                { loadConfigThenWait(application, licence, adListener) },
                0L
            )
        }
    }

    private fun getMainHandler(): Handler = mainHandler.value

    private fun getSavedChannel(): String {
        return MMKVUtil.get("saveChanel", "") as String
    }

    private fun saveChannel(channel: String) {
        MMKVUtil.save("saveChanel", channel)
    }

    /**
     * True when the channel passed to startInit is "004" or when AppInitConfig reports it.
     */
    private fun isHuaweiChannel(): Boolean = channelCode == "004" || AppInitConfig.getInstance().isHuaweiChannel()

    /**
     * On first init, builds the config and calls SQAdManager.init. On a later call it applies
     * ascribeChannel, if given, then updates the config and initializes again. Both paths end by
     * notifying the listener and marking the ad module initialized.
     */
    private fun setupAdSdk(
        application: Application,
        firstInit: Boolean,
        adListener: AdInitCallback,
        ascribeChannel: String? = null,
    ) {
        val adConfig = fillAdConfig(AppInitConfig.getInstance().createAdConfig(application))

        if (firstInit) {
            // A channel saved by an earlier re-init overrides the default at first init, so an
            // attributed channel carries over to later launches.
            if (isHuaweiChannel() && AdUserInfo.isAscribeUser()) {
                val savedChannel = getSavedChannel()
                if (savedChannel.isNotEmpty()) {
                    adConfig.channel = savedChannel
                    LogUtil.d(logTag, "channel为：$savedChannel")
                    adListener.onChannelChanged(savedChannel)
                }
            }
            LogUtil.d(logTag, "init gromore")
            // 开启广告模块
            SQAdManager.init(application, adConfig, isHuaweiChannel(), false)
        } else {
            // Saving under "saveChanel" lets the first-init branch reuse the channel. It also
            // makes loadOaidAndReport's mismatch check false, so the re-init is not repeated.
            if (!ascribeChannel.isNullOrEmpty()) {
                adConfig.channel = ascribeChannel
                saveChannel(ascribeChannel)
                LogUtil.d(logTag, "修改channel为：$ascribeChannel")
            }
            LogUtil.d(logTag, "again init gromore")
            // 初始化gromore
            SQAdManager.updateAdConfig(adConfig)
            SQAdManager.initGromore(application, adConfig)
        }
        adListener.onAdSdkReady()
        AdUserInfo.markAdInitialized()
    }

    /**
     * Copies the current AdUserInfo values onto the given config in place and returns that same
     * object; the device start time is stored as a string.
     */
    private fun fillAdConfig(adConfig: AdConfig): AdConfig = adConfig.apply {
        black = AdUserInfo.isBlack()
        ascribeUser = AdUserInfo.isAscribeUser()
        compliant = AdUserInfo.isCompliant()
        compliantAdInit = AdUserInfo.getCompliantAdInit()
        oaid = AdUserInfo.getOaid()
        model = AdUserInfo.getModel()
        deviceStartTime = AdUserInfo.getDeviceStartTime().toString()
        ua = AdUserInfo.getUa()
        businessId = AdUserInfo.getBusinessId()
    }


    /**
     * Reached after the OAID wait for users who were neither blacklisted nor attributed. The flags
     * are read again here, after the wait, not taken from checkBlackListAndInit. If both are still
     * false, no ad or analytics setup happens, but onInitComplete still fires.
     */
    private fun initAfterOaidWait(application: Application, adListener: AdInitCallback) {
        val isBlack = AdUserInfo.isBlack() || AdUserInfo.isAscribeUser()
        if (isBlack) {
            setupAdSdk(application, true, adListener)
            initUmeng(application, adListener)
        } else {
            LogUtil.d(logTag, "纯净包")
        }
        adListener.onInitComplete()
    }

    private fun initUmeng(application: Application, adListener: AdInitCallback) {
        LogUtil.d(logTag, "初始化um")
        UmengHelper.init(application)
        adListener.onUmengReady()
    }

    /**
     * Blacklisted users, attributed or not, go to runInit only after privacy consent. Attributed
     * users who are not blacklisted go to runInit without the consent check. Everyone else, once
     * consent is given, fetches the OAID and waits up to 5 s before initAfterOaidWait. A missing
     * consent ends in onNeedAgreePrivacy with nothing started.
     */
    private fun checkBlackListAndInit(application: Application, licence: String, adListener: AdInitCallback) {
        val userPrivacyStatus = AppInitConfig.getInstance().isAgreePrivacy()
        val isBlack = AdUserInfo.isBlack()
        val isAscribeUser = AdUserInfo.isAscribeUser()
        if (isBlack) {
            if (isAscribeUser) {
                LogUtil.d(logTag, "黑名单-归因")
                //归因渠道
                if (userPrivacyStatus) {
                    LogUtil.d(logTag, "isAgree:true")
                    runInit(application, licence, adListener)
                } else {
                    LogUtil.d(logTag, "isAgree:false")
                    adListener.onNeedAgreePrivacy()
                }

            } else {
                LogUtil.d(logTag, "黑名单-非归因，showYinSi")
                if (userPrivacyStatus) {
                    LogUtil.d(logTag, "isAgree:true")
                    runInit(application, licence, adListener)
                } else {
                    LogUtil.d(logTag, "isAgree:false")
                    adListener.onNeedAgreePrivacy()
                }

            }
        } else if (isAscribeUser) {
            LogUtil.d(logTag, "非黑名单-归因，直接初始化")
            runInit(application, licence, adListener)
        } else {
            LogUtil.d(logTag, "非黑名单-非归因，等待第二个接口返回后才能进入主页")
            //未归因渠道
            if (userPrivacyStatus) {
                loadOaidAndReport(application, licence, adListener)
                pollOaidTimeout(application, adListener)
            } else {
                adListener.onNeedAgreePrivacy()
            }
        }
    }

    /**
     * The ad SDK starts before analytics, and onInitComplete fires right after the OAID lookup
     * starts, without waiting for its result.
     */
    private fun runInit(application: Application, licence: String, adListener: AdInitCallback) {
        setupAdSdk(application, true, adListener)
        initUmeng(application, adListener)
        loadOaidAndReport(application, licence, adListener)
        adListener.onInitComplete()
    }

    /**
     * With a cached OAID, it forwards the ID to the SDK and marks oaidReady at once. Without one,
     * it asks OaidHelper and forwards and reports the ID when the callback delivers it.
     */
    private fun loadOaidAndReport(application: Application, licence: String, adListener: AdInitCallback) {
        val oaid = MMKVUtil.get("appOaid", "") as String
        val businessId = MMKVUtil.get("businessId", "") as String
        val ascribeChannel = MMKVUtil.get("ascribeChannel", "") as String
        if (!TextUtils.isEmpty(oaid)) {
            LogUtil.d(logTag, "存在oaid:上报")
            SQAdManager.onOAIDReady(oaid)
            // Re-init runs only when the cached attribution channel differs from the saved one,
            // the channel check passes, and the user is attributed.
            if (!ascribeChannel.isNullOrEmpty()) {
                if (
                    getSavedChannel() != ascribeChannel &&
                    isHuaweiChannel() &&
                    AdUserInfo.isAscribeUser()
                ) {
                    setupAdSdk(application, false, adListener, ascribeChannel)
                    adListener.onChannelChanged(ascribeChannel)
                }
            }
            oaidReady = true
        } else {
            LogUtil.d(logTag, "不存在oaid:开始获取")
            // A null ID sets oaidReady directly. A non-empty ID is cached, forwarded and reported,
            // and oaidReady waits for that report. An empty non-null ID sets nothing, so
            // pollOaidTimeout ends on its 5 s limit.
            val helper = OaidHelper { id ->
                id?.let {
                    LogUtil.log("xcy-oaid:$it")
                    if (!TextUtils.isEmpty(it)) {
                        MMKVUtil.save("appOaid", it)
                        SQAdManager.onOAIDReady(it)
                        val params = HashMap<String, Any?>()
                        params["oaid"] = it
                        params["businessId"] = businessId
                        // The safe cast with an empty default tolerates a missing or non-string
                        // stored value; only non-empty values are added to the request.
                        val blackType = MMKVUtil.get("blackType", "") as? String ?: ""
                        if (blackType.isNotEmpty()) {
                            params["blackType"] = blackType
                        }
                        val isBlack = MMKVUtil.get("isBlack", "") as? String ?: ""
                        if (isBlack.isNotEmpty()) {
                            params["isBlack"] = isBlack
                        }
                        if (isHuaweiChannel()) {
                            params["huaweiChannelRef"] = huaweiChannelRef ?: ""
                        }
                        fetchBlackId(application, params, adListener)
                    }
                } ?: run { oaidReady = true }
            }
            helper.getDeviceIds(application, licence)
        }
    }

    /**
     * Runs the request on GlobalScope and sets oaidReady on success and on failure, so the OAID
     * wait always ends once it answers.
     */
    private fun fetchBlackId(
        application: Application,
        params: HashMap<String, Any?>,
        adListener: AdInitCallback
    ) {
        GlobalScope.launch {
            LogUtil.d(logTag, "获取BlackId")
            ReportRepository.getBlackId(params)
                .success { oaidReady = true }
                .failedAndError { oaidReady = true }
        }
    }

    /**
     * Checks configReady every 100 ms with no time limit. When it is set, it stops the Timer and
     * posts the blacklist branching to the main thread.
     */
    private fun pollConfigFlag(application: Application, licence: String, adListener: AdInitCallback) {
        initTimer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                if (configReady) {
                    this.cancel()
                    initTimer?.cancel()
                    getMainHandler().postDelayed(
                        { checkBlackListAndInit(application, licence, adListener) },
                        0L
                    )
                }
            }
        }
        initTimer?.schedule(task, 0L, 100L)
    }

    /**
     * The first tick runs at once and each tick adds 1 to the count. The wait ends when oaidReady
     * is set or when the count reaches 50 (50 × 100 = 5000). Both exits post initAfterOaidWait, so
     * a timeout leads to the same step as success.
     */
    private fun pollOaidTimeout(application: Application, adListener: AdInitCallback) {
        oaidTimeoutTimer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                oaidWaitCount++
                LogUtil.d(logTag, "waitOaidCount:$oaidWaitCount")
                if (oaidReady) {
                    this.cancel()
                    oaidTimeoutTimer?.cancel()
                    LogUtil.d(logTag, "开屏结束，并且BlackId获取结束")
                    getMainHandler().postDelayed({ initAfterOaidWait(application, adListener) }, 0L)
                } else if (oaidWaitCount * 100 >= 5000) {
                    this.cancel()
                    oaidTimeoutTimer?.cancel()
                    LogUtil.d(logTag, "开屏结束，获取oaid超时")
                    getMainHandler().postDelayed({ initAfterOaidWait(application, adListener) }, 0L)
                }
            }
        }
        oaidTimeoutTimer?.schedule(task, 0L, 100L)
    }

    /**
     * The request is launched before polling starts; if it already answered in an earlier cycle,
     * the first poll tick proceeds at once.
     */
    private fun loadConfigThenWait(application: Application, licence: String, adListener: AdInitCallback) {
        fetchAppConfig()
        pollConfigFlag(application, licence, adListener)
    }

    /**
     * The appConfigRequested guard means repeated calls in one cycle share a single request, which
     * sends the OAID, the business ID and, on the matching channel, the referrer channel.
     */
    private fun fetchAppConfig() {
        if (appConfigRequested) return
        appConfigRequested = true
        GlobalScope.launch {
            val oaid = AdUserInfo.getOaid()
            val businessId = AdUserInfo.getBusinessId()
            val params = HashMap<String, Any?>()
            params["oaid"] = oaid
            params["businessId"] = businessId
            if (isHuaweiChannel()) {
                params["huaweiChannelRef"] = huaweiChannelRef ?: ""
            }
            ReportRepository.getAdSwitchV4(params)
                .success { configReady = true }
                .failedAndError { configReady = true }
        }
    }

    /**
     * Reads the device start time from AdUserInfo, then loads the native library "msaoaidsec".
     */
    fun loadOaidLibrary() {
        AdUserInfo.getDeviceStartTime()
        System.loadLibrary("msaoaidsec")
    }

    /**
     * Clears every pending main-thread post and stops all three Timers, so no further stage can
     * start.
     */
    fun cancelTimers() {
        getMainHandler().removeCallbacksAndMessages(null)
        networkTimer?.cancel()
        initTimer?.cancel()
        oaidTimeoutTimer?.cancel()
    }

    /**
     * Writes the status map to the log from a coroutine; nothing is sent elsewhere.
     */
    private fun reportStatus(map: HashMap<String, Any?>) {
        GlobalScope.launch {
            LogUtil.d(logTag, map.toString())
        }
    }

}
