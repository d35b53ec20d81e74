/*
 * Keeps connectivity checks apart from platform code. The factory, given a Logger, makes a monitor
 * whose suspending getConnectionType reports one of five kinds, where NONE means no connection.
 */
package util.network

import util.log.Logger

/**
 * Tells how the device is connected right now; API clients ask it after a failed call to tell a
 * network error from an unexpected one.
 */
interface NetworkConnectivityMonitor {

    suspend fun getConnectionType(): ConnectionType

    enum class ConnectionType {
        NONE, WIFI, CELLULAR, WIRED, OTHER
    }
}

/**
 * Creates the platform's [NetworkConnectivityMonitor], so the client library needs no platform
 * code.
 */
interface NetworkConnectivityMonitorFactory {
    fun newInstance(logger: Logger): NetworkConnectivityMonitor
}
