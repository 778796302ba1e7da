package unnamed

import android.content.Context
import deviceid.DeviceIdService

/** Gets the OAID from the device-ID service, which needs the app's certificate, and hands it (null when refused) to [callback]. */
class OaidHelper(private val callback: ((String?) -> Unit)?) {

    fun getDeviceIds(context: Context, licence: String) {
        DeviceIdService.requestOaid(context, licence) { id ->
            lookupDone = true
            callback?.invoke(id)
        }
    }

    /** True once the OAID is stored or a lookup has finished. */
    fun isReady(): Boolean = lookupDone || AdUserInfo.getOaid().isNotEmpty()

    companion object {
        @Volatile
        private var lookupDone = false

        @JvmField
        val INSTANCE = OaidHelper(null)
    }
}
