package util.network.ktor

import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine

/**
 * Each call produces a new client, so the caller owns it and is responsible for closing it.
 */
interface HttpClientFactory {
    /** Creates an [HttpClient] using [engine] as the source of transport */
    fun newClient(engine: HttpClientEngine): HttpClient
}
