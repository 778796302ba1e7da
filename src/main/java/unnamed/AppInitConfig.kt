package unnamed

import android.app.Application
import com.cssq.ad.config.AdConfig

/** The plug-in's init values (filled from initAd) that the init flow reads. */
class AppInitConfig private constructor() {
    var channel = ""
    var realChannel = ""
    var umKey = ""
    var agreePrivacy = false

    /** "004" is Huawei's code among the real channels. */
    fun isHuaweiChannel(): Boolean = realChannel == "004"

    fun isAgreePrivacy(): Boolean = agreePrivacy

    /** A new config for the ad SDK, which the caller fills further. */
    fun createAdConfig(application: Application): AdConfig = AdConfig().also { it.channel = channel }

    companion object {
        private val instance = AppInitConfig()

        @JvmStatic
        fun getInstance(): AppInitConfig = instance
    }
}
