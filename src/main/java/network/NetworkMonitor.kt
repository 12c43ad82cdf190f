/*
 * Tracks live networks in a concurrent map keyed by network handle. The map is filled by a
 * ConnectivityManager callback that init registers. onAvailable adds an entry,
 * onCapabilitiesChanged updates its internet and cellular flags, and onLost removes it; the query
 * methods only read the map. Before init runs, the map is empty and every query reports no
 * connection.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap

import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException

object NetworkMonitor {
    /** The monitor itself, for callers that ask for the instance. */
    val instance: NetworkMonitor get() = this

    private var _connectivityManager: ConnectivityManager? = null
    /**
     * Written from the callback thread and read by callers on other threads, which is why it is a
     * ConcurrentHashMap and NetState's flags are volatile.
     */
    val networkStates: MutableMap<Long, NetState> = ConcurrentHashMap()

    data class NetState(
            val handle: Long,
            @Volatile var isConnected: Boolean = false,
            @Volatile var isMobile: Boolean = false
    ) {
        override fun toString(): String {
            return "NetCap: { [$handle] isConected=$isConnected, isMobile=$isMobile }"
        }
    }

    fun init(context: Context) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val request = NetworkRequest.Builder().build()
        cm.registerNetworkCallback(request, NetworkStateCallback)
        _connectivityManager = cm
    }

    fun hasConnectedNetwork(): Boolean {
        return networkStates.values.any { it.isConnected }
    }

    /**
     * True only if some connected network is cellular and no connected network is non-cellular:
     * cellular alone gives true, cellular plus connected Wi-Fi gives false, and an empty map gives
     * false.
     */
    fun hasMobileConnectionOnly(): Boolean {
        return (networkStates.values.any { (it.isMobile && it.isConnected) }
                && networkStates.values.none { (!it.isMobile && it.isConnected) })
    }

    object NetworkStateCallback : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // Replaces any earlier entry for this handle with one whose flags are both false; if
            // the manager or its capabilities are null, the entry stays that way until
            // onCapabilitiesChanged.
            networkStates[network.networkHandle] = NetState(network.networkHandle)
            _connectivityManager?.getNetworkCapabilities(network)?.let {
                networkStates[network.networkHandle]?.also { ns ->
                    ns.isConnected = it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    ns.isMobile = it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                }
            }
        }

        override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
        ) {
            // Networks without an entry are ignored, so only networks first reported by
            // onAvailable get updated.
            networkStates[network.networkHandle]?.also { ns ->
                ns.isConnected =
                        networkCapabilities.hasCapability(
                                NetworkCapabilities.NET_CAPABILITY_INTERNET
                        )
                ns.isMobile =
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            }
        }

        override fun onLost(network: Network) {
            // Removing the entry is what drops the network from both queries.
            if (networkStates[network.networkHandle] != null) {
                networkStates.remove(network.networkHandle)
            }
        }
    }

    /**
     * The is checks also match subclasses, so any SSLException or SocketException subtype returns
     * true; only the error itself is tested, not its cause chain.
     */
    fun isConnectionError(error: Throwable): Boolean = when (error) {
        is ConnectException,
        is SSLException,
        is SSLHandshakeException,
        is SocketException,
        is SocketTimeoutException,
        is UnknownHostException -> true
        else -> false
    }
}
