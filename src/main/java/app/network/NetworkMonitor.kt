/*
 * Classifies the device's active network as Wi-Fi, mobile or unknown. The static currentType reads
 * network capabilities on API 23 and later and falls back to NetworkInfo on older releases. An
 * instance registers a NetworkCallback with a default NetworkRequest and recomputes currentType on
 * every event it gets. It invokes the supplied callback only when that type differs from the last
 * one. When the connectivity service is unavailable, registerCallback and unregisterCallback do
 * nothing.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import androidx.annotation.RequiresPermission

class NetworkMonitor(
    context: Context,
    private val callback: (NetworkType) -> Unit,
) {
    /**
     * Resolved on first use; if it is null, both register and unregister calls become no-ops that
     * return null.
     */
    private val manager by lazy {
        context.getSystemService(
            Context.CONNECTIVITY_SERVICE,
        ) as? ConnectivityManager
    }

    companion object {
        @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
        fun currentType(
            context: Context,
        ): NetworkType {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // activeNetwork needs API 23, so older releases skip to activeNetworkInfo below.
            if (Build.VERSION.SDK_INT >= 23) {
                val networkCapabilities = connectivityManager.run {getNetworkCapabilities(this.activeNetwork) }
                return typeFromCapabilities(capabilities = networkCapabilities)
            }

            connectivityManager.activeNetworkInfo?.let {
                if (it.isConnected) {
                    return when (it.type) {
                        ConnectivityManager.TYPE_WIFI -> NetworkType.wifi
                        ConnectivityManager.TYPE_MOBILE -> NetworkType.mobile
                        else -> NetworkType.unknown
                    }
                }
            }

            return NetworkType.unknown
        }

        /**
         * A null capabilities object, as when there is no active network, yields unknown.
         */
        private fun typeFromCapabilities(capabilities: NetworkCapabilities?) =
            capabilities?.run {
                when {
                    // An unvalidated network reports unknown even if it has a Wi-Fi transport;
                    // Wi-Fi is checked before cellular.
                    !this.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ->
                        NetworkType.unknown
                    this.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ->
                        NetworkType.wifi
                    this.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ->
                        NetworkType.mobile
                    else ->
                        NetworkType.unknown
                }
            } ?: NetworkType.unknown
    }

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        // Starts at unknown, so a first result of unknown fires nothing; wifi followed by wifi
        // again reports only once.
        private var state: NetworkType = NetworkType.unknown
            set(value) {
                if (field != value) {
                    field = value
                    callback(value)
                }
            }

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            state = currentType(context = context)
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            // Re-queries the active network rather than using the capabilities passed in.
            state = currentType(context = context)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            // Another network may still be active after a loss, so the type is recomputed rather
            // than forced to unknown.
            state = currentType(context = context)
        }
    }

    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    fun registerCallback() =
        manager?.apply { registerNetworkCallback(NetworkRequest.Builder().build(), networkCallback) }

    fun unregisterCallback() =
        manager?.apply { unregisterNetworkCallback(networkCallback) }

    enum class NetworkType { unknown, mobile, wifi }
}
