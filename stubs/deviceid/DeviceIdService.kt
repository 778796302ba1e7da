// Stand-in for the device-ID (OAID) service, which hands out the OAID only to an app whose
// certificate it verifies. No certificate can be verified here, so it always refuses: the
// callback gets null.
package deviceid

import android.content.Context

object DeviceIdService {
    fun requestOaid(context: Context, certificate: String, callback: (String?) -> Unit) {
        callback(null)
    }
}
