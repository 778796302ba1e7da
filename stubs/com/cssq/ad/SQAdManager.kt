// Stand-in for the ad SDK's manager (an ad service, not rebuilt here): its init part keeps the
// application, the config and the OAID it was given, so the init flow's effect can be seen.
package com.cssq.ad

import android.app.Application
import com.cssq.ad.config.AdConfig

object SQAdManager {
    var application: Application? = null
    var config: AdConfig? = null
    var isHuaweiChannel = false
    var oaid = ""

    /** [flag] is the fourth init argument; its meaning is not visible to the callers. */
    fun init(application: Application, config: AdConfig, isHuaweiChannel: Boolean, flag: Boolean) {
        this.application = application
        this.config = config
        this.isHuaweiChannel = isHuaweiChannel
    }

    fun updateAdConfig(config: AdConfig) {
        this.config = config
    }

    /** Initialises the ad network again with [config], e.g. after the channel changed. */
    fun initGromore(application: Application, config: AdConfig) {
        this.application = application
        this.config = config
    }

    fun onOAIDReady(oaid: String) {
        this.oaid = oaid
    }
}
