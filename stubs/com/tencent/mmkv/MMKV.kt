// Stand-in for the MMKV key-value store (the served AAR's native library can't load here): hands on
// to the application's SharedPreferences.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) {

    fun decode(key: String): Any? = prefs.all[key]

    fun encode(key: String, value: Any) {
        val editor = prefs.edit()
        if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, value.toString())
        editor.apply()
    }

    companion object {
        private var default: MMKV? = null

        /** Opens the store of [context]'s application. */
        @JvmStatic
        fun initialize(context: Context, logLevel: MMKVLogLevel) {
            default = MMKV(context.applicationContext.getSharedPreferences("mmkv", Context.MODE_PRIVATE))
        }

        @JvmStatic
        fun defaultMMKV(): MMKV = default ?: throw IllegalStateException("MMKV.initialize was not called")
    }
}
