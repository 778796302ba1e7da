// Stand-in for the analytics service (a remote service, not rebuilt here): keeps the key and channel
// it was started with and the custom events it was sent.
package analytics

import android.content.Context

object AnalyticsService {
    var appKey: String? = null
    var channel: String? = null
    val events = mutableListOf<String>()

    fun init(context: Context, appKey: String, channel: String) {
        this.appKey = appKey
        this.channel = channel
    }

    fun onEvent(context: Context?, eventId: String) {
        events.add(eventId)
    }
}
