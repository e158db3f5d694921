/*
 * Wraps NetworkMonitor: wifi only when the type is wifi, and available unless the type is unknown.
 */
package app.media.picker

import android.content.Context
import app.network.NetworkMonitor

object NetworkUtils {
    fun isWifiNetwork(context: Context) = NetworkMonitor.currentType(context) == NetworkMonitor.NetworkType.wifi

    fun isNetworkAvailable(context: Context) = NetworkMonitor.currentType(context) != NetworkMonitor.NetworkType.unknown
}
