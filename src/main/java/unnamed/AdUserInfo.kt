package unnamed

import android.os.Build
import android.os.SystemClock
import com.cssq.ad.util.MMKVUtil

/** What is known about this device and user: the report server's answers under the keys it saves them. */
object AdUserInfo {
    var isAdInitialized = false
        private set

    fun isBlack(): Boolean = MMKVUtil.get("isBlack", "") == "1"

    fun isAscribeUser(): Boolean = MMKVUtil.get("isAscribe", "") == "1"

    fun isCompliant(): Boolean = MMKVUtil.get("isCompliant", "0") == "1"

    fun getCompliantAdInit(): Boolean = MMKVUtil.get("compliantAdInit", false) as Boolean

    fun getOaid(): String = MMKVUtil.get("appOaid", "") as String

    fun getModel(): String = Build.MODEL

    /** The time the device started, in ms since the epoch. */
    fun getDeviceStartTime(): Long = System.currentTimeMillis() - SystemClock.elapsedRealtime()

    fun getUa(): String = System.getProperty("http.agent") ?: ""

    fun getBusinessId(): String = MMKVUtil.get("businessId", "") as String

    fun markAdInitialized() {
        isAdInitialized = true
    }
}
