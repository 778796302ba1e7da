// Stand-in for the report server's client (the server can't be had here): a small working replacement
// that answers from a record file, the JSON file named by the system property "report.records"
// (example/plugin/report-records*.json are samples; it writes new devices back, so point it at a copy):
//   {"devices": [{"businessId", "oaid", "model", "black", "blackType", "ascribe", "channel",
//                 "compliant", "compliantAdInit"}, ...]}
// A request finds its device by its oaid, its businessId, or else by the device model the client
// sends along; a device it doesn't know gets a new record with a new businessId, written back to the
// file. Each answer is saved under the keys the init flow reads; a missing or unreadable file fails.
package com.cssq.startover_lib.repository

import android.os.Build
import com.cssq.ad.util.MMKVUtil
import com.cssq.startover_lib.net.NetResult
import java.io.File
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

object ReportRepository {
    const val RECORDS_PROPERTY = "report.records"

    /** The ad switch: who the device is (businessId), black list, attribution and compliance. */
    fun getAdSwitchV4(params: HashMap<String, Any?>): NetResult<JSONObject> = answer(params)

    /** The second answer, once the OAID is known: black list and attributed channel. */
    fun getBlackId(params: HashMap<String, Any?>): NetResult<JSONObject> = answer(params)

    @Synchronized
    private fun answer(params: HashMap<String, Any?>): NetResult<JSONObject> = try {
        val file = File(System.getProperty(RECORDS_PROPERTY) ?: throw IllegalStateException("$RECORDS_PROPERTY not set"))
        val records = JSONObject(file.readText())
        val devices = records.optJSONArray("devices") ?: JSONArray().also { records.put("devices", it) }
        val oaid = params["oaid"]?.toString().orEmpty()
        val device = find(devices, "oaid", oaid)
            ?: find(devices, "businessId", params["businessId"]?.toString().orEmpty())
            ?: find(devices, "model", Build.MODEL)
            ?: JSONObject().also { devices.put(it) }
        var changed = false
        if (device.optString("businessId").isEmpty()) {
            device.put("businessId", UUID.randomUUID().toString())
            changed = true
        }
        if (oaid.isNotEmpty() && device.optString("oaid").isEmpty()) {
            device.put("oaid", oaid)
            changed = true
        }
        if (changed) file.writeText(records.toString(2))
        MMKVUtil.save("businessId", device.getString("businessId"))
        MMKVUtil.save("isBlack", flag(device, "black"))
        MMKVUtil.save("blackType", device.optString("blackType"))
        MMKVUtil.save("isAscribe", flag(device, "ascribe"))
        MMKVUtil.save("ascribeChannel", if (device.optBoolean("ascribe")) device.optString("channel") else "")
        MMKVUtil.save("isCompliant", flag(device, "compliant"))
        MMKVUtil.save("compliantAdInit", device.optBoolean("compliantAdInit"))
        NetResult(device, null)
    } catch (e: Exception) {
        NetResult(null, e)
    }

    private fun find(devices: JSONArray, key: String, value: String): JSONObject? {
        if (value.isEmpty()) return null
        for (i in 0 until devices.length()) {
            val device = devices.getJSONObject(i)
            if (device.optString(key) == value) return device
        }
        return null
    }

    private fun flag(device: JSONObject, key: String) = if (device.optBoolean(key)) "1" else "0"
}
