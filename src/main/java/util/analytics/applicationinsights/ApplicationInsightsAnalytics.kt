/*
 * Sends analytics events and page views to Application Insights over HTTP as fire-and-forget
 * background jobs. The caller first stores user properties through identify. Track and page then
 * check, in order, the feature flag, the collection switch, the connection info parsed once at
 * construction, and the presence of user properties, and they drop the call at the first check
 * that fails. A call that passes launches a coroutine on the IO dispatcher that skips sending when
 * offline. Otherwise it builds a one-item list tagged by eventTags, logs its JSON and posts it
 * with the shared HTTP client, logging any failure rather than throwing it.
 */
package util.analytics.applicationinsights

import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import util.analytics.Analytics2
import util.config.FeatureFlagsConfig
import util.environment.AppInfo
import util.environment.EnvironmentInfo
import util.log.Logger
import util.network.NetworkConnectivityMonitor
import util.time.TimeFormatter
import util.time.TimeProvider

class ApplicationInsightsAnalytics(
    engine: HttpClientEngine,
    private val environmentInfo: EnvironmentInfo,
    private val appInfo: AppInfo,
    private val timeProvider: TimeProvider,
    private val timeFormatter: TimeFormatter,
    private val networkConnectivityMonitor: NetworkConnectivityMonitor,
    private val logger: Logger,
    private val featureFlagsConfig: FeatureFlagsConfig
) : Analytics2 {
    /**
     * Runtime switch read by track and page before they launch; turning it off does not stop
     * coroutines that were already launched.
     */
    override var collectionEnabled: Boolean = true
        set(value) {
            field = value
            if (field) {
                logger.i("Application Insights collection enabled.")
            } else {
                logger.i("Application Insights collection disabled.")
            }
        }

    /**
     * Stringified properties from identify, reused by every later send; while this map is empty,
     * all track and page calls are dropped.
     */
    private var userProperties: Map<String, String> = emptyMap()

    private val httpClient = HttpClient(engine) {
        // With expectSuccess set, a non-2xx response throws, so it reaches the outer catch in
        // track or page and is logged as a failure.
        expectSuccess = true

        install(ContentNegotiation) {
            json(Json {
                ignoreUnknownKeys = true
                encodeDefaults = true
                useAlternativeNames = false
            })
        }

        // Server error responses are retried up to two more times, with an exponential delay
        // capped by maxDelayMs, before the failure reaches the caller's catch.
        install(HttpRequestRetry) {
            retryOnServerErrors(maxRetries = 2)
            exponentialDelay(maxDelayMs = 8)
        }

        install(UserAgent) {
            agent = environmentInfo.defaultUserAgent
        }
    }

    /**
     * Debug builds use the debug connection string and all other builds use the production one.
     */
    private val connectionString: String =
        if (appInfo.debugBuild) CONNECTION_STRING_DEBUG else CONNECTION_STRING_PRODUCTION
    private val connectionInfo = ApplicationInsightsConnectionInfo.from(connectionString)
    /**
     * Computed once at construction; if any of the four parsed fields is empty, this stays false
     * and every track and page call returns without logging.
     */
    private val connectionInfoValid: Boolean = if (connectionInfo.applicationId.isEmpty() ||
        connectionInfo.instrumentationKey.isEmpty() ||
        connectionInfo.ingestionEndpoint.isEmpty() ||
        connectionInfo.liveEndpoint.isEmpty()
    ) {
        logger.e("Application Insights connection string is missing required fields: $connectionString")
        false
    } else {
        logger.i("Initialized Application Insights with connection info: $connectionInfo")
        true
    }

    override suspend fun identify(properties: Map<String, Any?>) {
        // Replaces any earlier properties entirely; each value becomes a string, so a null becomes
        // the text "null", and an empty map leaves tracking blocked as if identify had never been
        // called.
        userProperties = properties.mapValues { (_, v) -> v.toString() }
    }

    override suspend fun resetUser() {
        // After a reset, track and page drop everything until identify is called again.
        userProperties = emptyMap()
    }

    override fun track(event: String, properties: Map<String, Any?>) {
        // The flag is read on every call, so a change takes effect on the next event without
        // rebuilding this object.
        if (!featureFlagsConfig.isApplicationInsightsAnalyticsEnabled) {
            logger.i("Application Insights is disabled via feature flag.")
            return
        }

        if (!collectionEnabled || !connectionInfoValid) {
            return
        }

        if (userProperties.isEmpty()) {
            logger.w("Cannot track event because identify has not been called yet.")
            return
        }

        // The send runs in GlobalScope on the IO dispatcher, so track returns at once and the
        // caller cannot await or cancel it.
        GlobalScope.launch(Dispatchers.IO) {
            if (networkConnectivityMonitor.getConnectionType() == NetworkConnectivityMonitor.ConnectionType.NONE) {
                logger.i("Not tracking event $event because the device is offline.")
                return@launch
            }

            try {
                // The timestamp is the current UTC milliseconds rendered with a seven-digit
                // fractional-second pattern.
                val time = timeFormatter.format(timeProvider.millisecondsUtc, "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'")
                val instrumentationKey = connectionInfo.instrumentationKey
                val tags = eventTags()
                val eventName = event
                // Per-call properties are added after the user properties, so they win on
                // duplicate keys: user {userId=u1, plan=free} plus event {plan=pro} gives
                // {userId=u1, plan=pro}.
                val eventProperties = userProperties + properties.mapValues { (_, v) -> v.toString() }

                val eventData =
                    EventBaseDataDto(
                        name = eventName,
                        properties = eventProperties
                    )

                val data = EventDataDto(baseData = eventData)

                val item =
                    EventItemDto(
                        time = time,
                        iKey = instrumentationKey,
                        tags = tags,
                        data = data
                    )

                // The body is a list, and each call sends exactly one item in it.
                val items = listOf(item)

                // This string is only written to the log; the request body is serialized
                // separately by the client's content negotiation.
                val jsonString = Json.encodeToString(items)
                logger.i(jsonString)

                val response = httpClient.post("https://dc.services.visualstudio.com/v2/track") {
                    contentType(ContentType.Application.Json)
                    setBody(items)
                }

                try {
                    val status = response.status
                    logger.i("Event response received with status $status")
                } catch (ex: Exception) {
                    logger.e("Failed to track event $event: $ex")
                }
            } catch (ex: Exception) {
                // Catches send failures, including non-2xx responses, so they never escape the
                // coroutine.
                logger.e("Failed to track event $event: $ex")
            }
        }
    }

    /**
     * Uses the same gating and send path as track, but the page view carries only the identified
     * user properties and takes no per-call properties.
     */
    override fun page(name: String) {
        if (!featureFlagsConfig.isApplicationInsightsAnalyticsEnabled) {
            logger.i("Application Insights is disabled via feature flag.")
            return
        }

        if (!collectionEnabled || !connectionInfoValid) {
            return
        }

        if (userProperties.isEmpty()) {
            logger.w("Cannot track page view because identify has not been called yet.")
            return
        }

        GlobalScope.launch(Dispatchers.IO) {
            if (networkConnectivityMonitor.getConnectionType() == NetworkConnectivityMonitor.ConnectionType.NONE) {
                logger.i("Not tracking page view $name because the device is offline.")
                return@launch
            }

            try {
                val item =
                    PageViewItemDto(
                        time = timeFormatter.format(
                            timeProvider.millisecondsUtc,
                            "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'"
                        ),
                        iKey = connectionInfo.instrumentationKey,
                        tags = eventTags(),
                        data = PageViewDataDto(
                            baseData = PageViewBaseDataDto(
                                name = name,
                                properties = userProperties
                            )
                        )
                    )

                val items = listOf(item)

                val jsonString = Json.encodeToString(items)
                logger.i(jsonString)

                val response = httpClient.post("https://dc.services.visualstudio.com/v2/track") {
                    contentType(ContentType.Application.Json)
                    setBody(items)
                }

                try {
                    val status = response.status
                    logger.i("Page view response received with status $status")
                } catch (ex: Exception) {
                    logger.e("Failed to track page view $name: $ex")
                }
            } catch (ex: Exception) {
                logger.e("Failed to track page view $name: $ex")
            }
        }
    }

    /**
     * Builds the tags from app and device info. For example, app name "MyApp" with device class
     * name "PHONE" gives cloud role "myapp-phone" and device type "Phone".
     */
    private fun eventTags(): Map<String, String> {
        val appName = appInfo.appName.lowercase()
        val platform = environmentInfo.deviceClass.name.lowercase()
        val cloudRole = "$appName-$platform"
        // Reads the "userId" key stored by identify; if it is absent, the user id tag is sent as
        // an empty string.
        val userId = userProperties["userId"]
        val deviceType = environmentInfo.deviceClass.name.lowercase().replaceFirstChar { it.uppercase() }

        return mapOf(
            "ai.application.ver" to appInfo.appVersion,
            "ai.cloud.role" to cloudRole,
            "ai.internal.sdkVersion" to "kotlin-multiplatform:0.0.1",
            "ai.user.id" to (userId ?: ""),
            "ai.device.type" to deviceType,
            "ai.device.model" to environmentInfo.modelName
        )
    }

    /**
     * Holds the two connection strings chosen by debugBuild; the one in use is parsed by
     * ApplicationInsightsConnectionInfo.from during construction.
     */
    companion object {
        const val CONNECTION_STRING_DEBUG = "InstrumentationKey=<DEBUG_INSTRUMENTATION_KEY>;IngestionEndpoint=https://eastus-8.in.applicationinsights.azure.com/;LiveEndpoint=https://eastus.livediagnostics.monitor.azure.com/;ApplicationId=<DEBUG_APPLICATION_ID>"
        const val CONNECTION_STRING_PRODUCTION = "InstrumentationKey=<PRODUCTION_INSTRUMENTATION_KEY>;IngestionEndpoint=https://eastus-8.in.applicationinsights.azure.com/;LiveEndpoint=https://eastus.livediagnostics.monitor.azure.com/;ApplicationId=<PRODUCTION_APPLICATION_ID>"
    }
}
