/*
 * Wraps the SignalR Java client behind the SignalR and SignalRConnection interfaces. connect
 * builds a websocket hub connection, keeps it in the shared companion list while start is pending,
 * and hands a DefaultSignalConnection to the caller once start succeeds. That wrapper sets long
 * timeouts, maps hub state, and forwards invokes, subscriptions, close events and stop. Logging
 * and every caller callback are posted to the main dispatcher through GlobalScope coroutines, so
 * they never run on the client's own threads.
 */
package com.philips.dictation.speechlive.util.clientlibinternals

import com.microsoft.signalr.HubConnection
import com.microsoft.signalr.HubConnectionBuilder
import com.microsoft.signalr.HubConnectionState
import com.microsoft.signalr.TransportEnum
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import util.log.Logger
import util.network.signalr.SignalR
import util.network.signalr.SignalRConnection

class DefaultSignalR : SignalR {

    companion object {
        /**
         * Shared by every DefaultSignalR instance. connect adds a hub before starting it and
         * removes it in either start callback, and onClose also removes its hub.
         */
        val connections = mutableListOf<HubConnection>()
    }

    override lateinit var logger: Logger

    /**
     * The logger is nullable here, so each log call is skipped when none is given.
     */
    class DefaultSignalConnection(private val hubConnection: HubConnection, val logger: Logger?) : SignalRConnection {
        init {
            // Server timeout of 120 minutes and keep-alive interval of 60 minutes
            hubConnection.serverTimeout = 120 * 60 * 1000
            // Both values are in milliseconds; 60 * 60 * 1000 is 3,600,000.
            hubConnection.keepAliveInterval = 60 * 60 * 1000
        }

        /**
         * Read from the hub on each access, so this follows later reconnects and closes.
         */
        override val state: SignalRConnection.State get() = when (hubConnection.connectionState) {
            HubConnectionState.CONNECTED -> SignalRConnection.State.CONNECTED
            HubConnectionState.CONNECTING -> SignalRConnection.State.CONNECTING
            else -> SignalRConnection.State.DISCONNECTED
        }

        override fun onClose(handler: () -> Unit) {
            hubConnection.onClosed {
                GlobalScope.launch(Dispatchers.Main) {
                    // A non-null throwable means the hub closed because of a failure rather than a
                    // normal stop.
                    if (it != null) logger?.e("Hub connection closed with error!", it.message) else logger?.i("Hub connection closed")
                    handler()
                }
            }
            // This removal happens when the handler is registered, not when the hub actually
            // closes.
            connections.remove(hubConnection)
        }

        override fun invoke(method: String, data: Map<String, Any>, onError: (String) -> Unit, onSuccess: () -> Unit) {
            GlobalScope.launch(Dispatchers.Main) {
                logger?.i("Invoking method $method")
            }
            // The safe call skips subscribing when invoke returns null, so in that case neither
            // callback runs.
            hubConnection.invoke(method, data)?.subscribe({
                GlobalScope.launch(Dispatchers.Main) {
                    logger?.i("Method $method invoked successfully")
                    onSuccess()
                }
            }, { t ->
                GlobalScope.launch(Dispatchers.Main) {
                    logger?.e("Error invoking method $method")
                    // Falls back to "Error" when the throwable has no message.
                    onError(t.message ?: "Error")
                }
            })
        }

        override fun on(method: String, listener: (Map<String, Any?>) -> Unit) {
            GlobalScope.launch(Dispatchers.Main) {
                logger?.i("Subscribing to messages of type $method")
            }
            // The payload is read as Any. The listener gets it as a Map only when it is a map
            // whose first key is a String, such as {"id": 5}. Any other payload, including an
            // empty map whose first key is null, yields an empty map.
            hubConnection.on(method, { payload ->
                GlobalScope.launch(Dispatchers.Main) {
                    logger?.i("Message of type $method received with data: $payload")
                    if (payload is Map<*, *> && payload.keys.firstOrNull() is String) {
                        return@launch listener(payload as Map<String, Any>)
                    }
                    listener(emptyMap())
                }
            }, Any::class.java)
        }

        override fun onVoid(method: String, listener: () -> Unit) {
            GlobalScope.launch(Dispatchers.Main) {
                logger?.i("Subscribing to messages of type $method")
            }
            // Registered with no parameter types, so no payload reaches the listener.
            hubConnection.on(method, {
                GlobalScope.launch(Dispatchers.Main) {
                    logger?.i("Message of type $method received")
                    listener.invoke()
                }
            })
        }

        override fun stop() {
            GlobalScope.launch(Dispatchers.Main) {
                logger?.i("Stop connection called")
            }
            // stop runs right away on the calling thread, so it may happen before the queued log
            // line.
            hubConnection.stop()
        }
    }

    override fun connect(url: String, onError: (String) -> Unit, onSuccess: (SignalRConnection) -> Unit) {
        GlobalScope.launch(Dispatchers.Main) {
            logger?.i("Connect called")
        }
        // Negotiation stays on, and websockets is the only transport allowed.
        val hubConnection = HubConnectionBuilder.create(url)
                .shouldSkipNegotiate(false)
                .withTransport(TransportEnum.WEBSOCKETS)
                .build()

        connections.add(hubConnection)
        hubConnection.start().subscribe({
            GlobalScope.launch(Dispatchers.Main) {
                logger?.i("Hub connection started")
                // The hub is removed from the list only after the caller's success callback has
                // returned.
                onSuccess(DefaultSignalConnection(hubConnection, logger))
                connections.remove(hubConnection)
            }
        }, {
            GlobalScope.launch(Dispatchers.Main) {
                logger?.e("Hub connection start failed!")
                // Passes an empty string when the failure has no message.
                onError(it.message ?: "")
                connections.remove(hubConnection)
            }
        })
    }
}
