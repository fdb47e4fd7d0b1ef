/*
 * Tells whether the current network is Wi-Fi, using the application context that ContextKit holds.
 */
package me.belrora.yoc.support.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import me.belrora.yoc.app.ui.ContextKit

object NetworkUtils {

    /**
     * Whether the active network is Wi-Fi (false when offline).
     */
    @JvmStatic
    fun isWifi(): Boolean {
        val manager = ContextKit.INSTANCE.application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities for it, counts as not Wi-Fi. A network with
        // several transports counts when Wi-Fi is one of them.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }
}
