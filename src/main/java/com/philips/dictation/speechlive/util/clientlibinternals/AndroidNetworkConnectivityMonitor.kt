/*
 * Tracks the device's network connection type by sorting the active network's ConnectivityManager
 * capabilities into WIFI, CELLULAR, WIRED, OTHER or NONE. The type is worked out once at
 * construction. It is then recomputed on IO coroutines whenever the registered callback reports a
 * network gained, lost or changed, and again on every getConnectionType call. A NONE result stands
 * only if an HTTP HEAD probe throws or returns a non-2xx status; a 2xx reply turns it into WIFI.
 * Each update passes through updateConnectionType, which writes connectionTypeInternal and logs a
 * change.
 */
package com.philips.dictation.speechlive.util.clientlibinternals

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.android.Android
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.timeout
import io.ktor.client.request.head
import io.ktor.client.statement.HttpResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import util.log.Logger
import util.network.NetworkConnectivityMonitor

class AndroidNetworkConnectivityMonitor(
    context: Context,
    private val logger: Logger
) : NetworkConnectivityMonitor {

    /**
     * This must be declared before connectionTypeInternal, because determineConnectionType reads
     * it while that property is initialized, and Kotlin runs initializers in declaration order.
     */
    private val connectivityManager: ConnectivityManager = context.getSystemService(ConnectivityManager::class.java)
    /**
     * The per-request timeout block in updateConnectionType relies on HttpTimeout being installed
     * here.
     */
    private val httpClient = HttpClient(Android) {
        install(HttpTimeout)
    }

    /**
     * The starting value comes from determineConnectionType without the HTTP probe, so it can read
     * NONE until the first update runs.
     */
    private var connectionTypeInternal = determineConnectionType()

    init {
        // The request matches networks with any of the four transports that also have internet
        // capability. Each callback ignores its network argument and recomputes from the active
        // network instead.
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build(),
            object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    GlobalScope.launch(Dispatchers.IO) {
                        updateConnectionType()
                    }
                }
                override fun onLost(network: Network) {
                    GlobalScope.launch(Dispatchers.IO) {
                        updateConnectionType()
                    }
                }

                override fun onCapabilitiesChanged(
                    network: Network,
                    networkCapabilities: NetworkCapabilities
                ) {
                    GlobalScope.launch(Dispatchers.IO) {
                        updateConnectionType()
                    }
                }
            }
        )
    }

    /**
     * Checks run in a fixed order: no active network, no capabilities or no internet capability
     * each give NONE. After that WIFI beats CELLULAR, which beats ETHERNET, so a network with both
     * Wi-Fi and cellular transports reports WIFI, and a VPN-only network falls through to OTHER.
     */
    private fun determineConnectionType():NetworkConnectivityMonitor.ConnectionType {
        val network = connectivityManager.activeNetwork ?: return NetworkConnectivityMonitor.ConnectionType.NONE

        val networkCapabilities = connectivityManager.getNetworkCapabilities(network) ?: return NetworkConnectivityMonitor.ConnectionType.NONE

        if (!networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return NetworkConnectivityMonitor.ConnectionType.NONE
        }

        return if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            NetworkConnectivityMonitor.ConnectionType.WIFI
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            NetworkConnectivityMonitor.ConnectionType.CELLULAR
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            NetworkConnectivityMonitor.ConnectionType.WIRED
        } else {
            NetworkConnectivityMonitor.ConnectionType.OTHER
        }
    }

    /**
     * The field is written and logged only when the result differs from the stored value, so
     * repeated identical results log nothing.
     */
    suspend fun updateConnectionType() {
        val previousState = connectionTypeInternal
        var newState = determineConnectionType()

        // NONE is double-checked with a quick HEAD request before it is accepted
        if (newState == NetworkConnectivityMonitor.ConnectionType.NONE) {
            // runCatching turns timeouts and other request failures into a failed Result, which
            // leaves the NONE result in place.
            val response = runCatching {
                // The property is read on each probe, so a value set at runtime applies from the
                // next probe.
                httpClient.head(System.getProperty(PROBE_URL_PROPERTY) ?: "https://8.8.8.8") {
                    // short connect timeout for the reachability probe
                    timeout {
                        // This limit covers only connection setup, not the wait for the response.
                        connectTimeoutMillis = 200
                    }
                }.body<HttpResponse>()
            }
            response.exceptionOrNull()?.let {
                logger.w("Connection check failed.", it.message)
            }
            response.getOrNull()?.let {
                // 2xx means the HTTP request went through, so some connection exists
                if (it.status.value in 200..299) {
                    logger.w("Connectivity manager returned NONE, but connection exists. Connection type unknown, assuming WIFI.")
                    newState = NetworkConnectivityMonitor.ConnectionType.WIFI
                } else {
                    logger.w("Connection check failed!", it.status.description)
                }
            }
        }

        if (previousState != newState) {
            connectionTypeInternal = newState
            logger.i("Network connection state changed from $previousState to $newState")
        }
    }

    /**
     * Every call runs a full update, and when the type is NONE that includes the HEAD probe, so
     * the call can take at least the connect timeout before it returns.
     */
    override suspend fun getConnectionType(): NetworkConnectivityMonitor.ConnectionType {
        updateConnectionType()
        return connectionTypeInternal
    }

    companion object {
        /**
         * A system property that, when set, replaces the address of the reachability probe.
         */
        const val PROBE_URL_PROPERTY = "speechlive.connectivity.probe.url"
    }
}
