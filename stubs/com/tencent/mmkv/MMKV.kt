// Stand-in for the MMKV key-value store (the served AAR's native library can't load here): hands on
// to the application's SharedPreferences.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) {

    fun decode(key: String): Any? = prefs.all[key]

    fun encode(key: String, value: Any) {
        val editor = prefs.edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    companion object {
        private var default: MMKV? = null

        /** Opens the store of [context]'s application; returns the store's folder. */
        @JvmStatic
        fun initialize(context: Context, logLevel: MMKVLogLevel): String {
            default = MMKV(context.applicationContext.getSharedPreferences("mmkv", Context.MODE_PRIVATE))
            return context.filesDir.path + "/mmkv"
        }

        @JvmStatic
        fun defaultMMKV(): MMKV = default ?: throw IllegalStateException("MMKV.initialize was not called")
    }
}
