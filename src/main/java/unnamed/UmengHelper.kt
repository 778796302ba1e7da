package unnamed

import analytics.AnalyticsService
import android.app.Application

/** Starts analytics with the key and channel the plug-in was given. */
object UmengHelper {
    fun init(application: Application) {
        val config = AppInitConfig.getInstance()
        AnalyticsService.init(application, config.umKey, config.channel)
    }
}
