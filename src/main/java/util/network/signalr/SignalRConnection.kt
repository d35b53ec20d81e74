package util.network.signalr

/**
 * This interface defines the methods that can be called on a SignalR connection.
 */
interface SignalRConnection {
    /**
     * Defines states of a SignalR connection.
     */
    enum class State {
        /**
         * Initial state before connecting, and the state after stop() or a closed connection.
         */
        DISCONNECTED,
        /**
         * Transitional state while connecting; invocations are not expected to succeed until the
         * state is CONNECTED.
         */
        CONNECTING,
        /**
         * The only state in which invoke() is expected to reach the server.
         */
        CONNECTED
    }

    /**
     * The current state of the SignalR connection.
     */
    val state: State

    /**
     * Invokes a function on the SignalR server with the specified [method] and [data]. Calls
     * [onError] if an error occurs during the invocation, otherwise calls [onSuccess].
     */
    fun invoke(
        method: String,
        data: Map<String, Any>,
        onError: (error: String) -> Unit,
        onSuccess: () -> Unit
    )

    /**
     * Registers a listener that will be called on events for the specified [method].
     */
    fun on(method: String, listener: (Map<String, Any?>) -> Unit)

    /**
     * Registers a listener that will be called on events for the specified [method] with no
     * arguments.
     */
    fun onVoid(method: String, listener: () -> Unit)

    /**
     * Registers a handler that will be called on events when the connection is closed.
     */
    fun onClose(handler: () -> Unit)

    /**
     * Stops the connection.
     */
    fun stop()
}
