// Stand-in for the ad SDK's log helper (an ad service, not rebuilt here): writes to Android's log.
package com.cssq.ad.util

import android.util.Log

object LogUtil {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun log(msg: String) {
        Log.d("LogUtil", msg)
    }
}
