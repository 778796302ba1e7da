// Stand-in for the ad SDK's manager (an ad service, not rebuilt here): its init part keeps the
// config and the OAID it was given, so the init flow's effect can be seen. The plug-in's part: the
// member flag (a member sees no ads), whether only splash ads are configured, and whether the app's
// activities went to the background.
package com.cssq.ad

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.cssq.ad.config.AdConfig

object SQAdManager {
    var config: AdConfig? = null
    var oaid = ""
    var isMember = false
    var isOnlySplashAd = false
    private var watched: Application? = null
    private var startedActivities = 0
    private var wasStarted = false

    /** [flag] is the fourth init argument; its meaning is not visible to the callers. */
    fun init(application: Application, config: AdConfig, isHuaweiChannel: Boolean, flag: Boolean) {
        this.config = config
    }

    fun updateAdConfig(config: AdConfig) {
        this.config = config
    }

    /** Initialises the ad network again with [config], e.g. after the channel changed. */
    fun initGromore(application: Application, config: AdConfig) {
        this.config = config
    }

    fun onOAIDReady(oaid: String) {
        this.oaid = oaid
    }

    /** True while none of the app's activities is started, after one was. */
    fun isFromBack(): Boolean = wasStarted && startedActivities == 0

    /** Follows [application]'s activities from now on; calling it again for it changes nothing. */
    fun watchActivities(application: Application) {
        if (watched === application) return
        watched = application
        startedActivities = 0
        wasStarted = false
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                startedActivities++
                wasStarted = true
            }

            override fun onActivityStopped(activity: Activity) {
                startedActivities--
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
