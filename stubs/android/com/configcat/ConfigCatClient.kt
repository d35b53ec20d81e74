// Stand-in for the ConfigCat Kotlin client (com.configcat), which no registry serves. No
// feature-flag service is reachable here, so the client holds no flags and every lookup answers
// the default the caller gives, as the real client does when it cannot fetch its config.
package com.configcat

import com.configcat.log.LogLevel
import kotlin.time.Duration

/** Options of [ConfigCatClient]; only those the app sets. */
class ClientOptions {
    var pollingMode: PollingMode = PollingMode(Duration.ZERO)
    var logLevel: LogLevel = LogLevel.WARNING
}

/** How often the cached config is refreshed. */
class PollingMode(val cacheRefreshInterval: Duration)

/** Settings of lazy-load polling. */
class LazyLoadConfiguration {
    var cacheRefreshInterval: Duration = Duration.ZERO
}

fun lazyLoad(block: LazyLoadConfiguration.() -> Unit = {}): PollingMode =
    PollingMode(LazyLoadConfiguration().apply(block).cacheRefreshInterval)

/** The user the flags are evaluated for. */
class ConfigCatUser(
    val identifier: String,
    val email: String? = null,
    val country: String? = null,
    val custom: Map<String, Any>? = null,
)

/**
 * The client: holds the flag values of its last fetch, which here are none.
 */
class ConfigCatClient(val sdkKey: String, block: ClientOptions.() -> Unit = {}) {
    val options = ClientOptions().apply(block)

    /** The flag values of the last fetch, keyed by flag. */
    val values: MutableMap<String, Any> = mutableMapOf()

    /** Nothing to fetch from: the flags stay as they are. */
    suspend fun forceRefresh() {}

    suspend fun getAllKeys(): Collection<String> = values.keys

    suspend fun getAllValues(user: ConfigCatUser? = null): Map<String, Any?> = values.toMap()

    suspend fun getAnyValue(key: String, defaultValue: Any, user: ConfigCatUser? = null): Any =
        values[key]?.takeIf { it::class == defaultValue::class } ?: defaultValue
}

/** The value of [key], or [defaultValue] when the flag is unknown or of another type. */
@Suppress("UNCHECKED_CAST")
suspend fun <T : Any> ConfigCatClient.getValue(key: String, defaultValue: T, user: ConfigCatUser? = null): T =
    getAnyValue(key, defaultValue, user) as T
