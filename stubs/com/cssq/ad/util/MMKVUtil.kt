// Stand-in for the ad SDK's key-value helper (an ad service, not rebuilt here): reads and writes the
// default store of the MMKV stand-in.
package com.cssq.ad.util

import com.tencent.mmkv.MMKV

object MMKVUtil {
    /** The saved value with its saved type, or [default] when the key is absent. */
    fun get(key: String, default: Any): Any? = MMKV.defaultMMKV().decode(key) ?: default

    fun save(key: String, value: Any) {
        MMKV.defaultMMKV().encode(key, value)
    }
}
