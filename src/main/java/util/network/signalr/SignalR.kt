package util.network.signalr

import util.log.Logger

/**
 * This interface defines the top-level methods that can be called on a SignalR client.
 */
interface SignalR {
    /**
     * Defines the logger that will be used for SignalR operations.
     */
    var logger: Logger

    /**
     * Attempts to connect to the server specified in the [url]. Calls [onError] if an error
     * occurs when connecting, and calls [onSuccess] on success.
     */
    fun connect(
        url: String,
        onError: (error: String) -> Unit,
        onSuccess: (connection: SignalRConnection) -> Unit
    )
}
