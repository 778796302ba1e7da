// Stand-in for the debug kit's network helper (not served): the real connectivity of the running
// application, from ConnectivityManager.
package com.didichuxing.doraemonkit.util

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isConnected(): Boolean {
        val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
