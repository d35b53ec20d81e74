/*
 * Builds a Ktor HttpClient on whatever engine the caller passes, so the caller chooses the engine
 * while every client gets the same plugins.
 */
package util.network.ktor

import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import util.environment.AppInfo
import util.environment.EnvironmentInfo

/**
 * Clients for the app's REST APIs: non-2xx responses throw (ClientRequestException for 4xx,
 * ServerResponseException for 5xx), which the API classes map to [util.network.ApiError]; JSON
 * bodies ignore unknown keys; the user agent names the app, its version and the device's default
 * agent.
 */
class DefaultHttpClientFactory(
    private val appInfo: AppInfo,
    private val environmentInfo: EnvironmentInfo,
) : HttpClientFactory {

    override fun newClient(engine: HttpClientEngine): HttpClient = HttpClient(engine) {
        // Without this setting, Ktor would return error responses as ordinary results instead of
        // throwing, and the mapping to ApiError would not see them.
        expectSuccess = true

        install(ContentNegotiation) {
            json(Json {
                ignoreUnknownKeys = true
                // encodeDefaults puts default-valued fields, such as baseType and ver in the event
                // DTOs, into every request body.
                encodeDefaults = true
            })
        }

        install(UserAgent) {
            // Example: appName "A", appVersion "1.2" and device agent "D" give the user agent
            // "A/1.2 D".
            agent = "${appInfo.appName}/${appInfo.appVersion} ${environmentInfo.defaultUserAgent}"
        }
    }
}
