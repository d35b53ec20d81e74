// Stand-in for the ConfigCat Kotlin client (com.configcat), which no Maven repository serves, and
// for its connection to the ConfigCat feature-flag service: only the members
// util/config/DefaultConfigCatClientImpl calls. It fetches the flags (a JSON object of key to
// Boolean, String or number) from the address in the system property `speechlive.configcat.url`,
// which the stand-in server (stubs/server) serves with the flags a run set there; with the property
// unset it knows no flags and answers every lookup with the caller's default.
package com.configcat

import com.configcat.log.LogLevel
import java.net.URL
import kotlin.time.Duration
import kotlin.time.TimeSource
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/** How the client refreshes its cached config. */
open class PollingMode

/** Refreshes on read once the cache is older than [cacheRefreshInterval]. */
class LazyLoadConfiguration : PollingMode() {
    var cacheRefreshInterval: Duration = Duration.ZERO
}

fun lazyLoad(block: LazyLoadConfiguration.() -> Unit = {}): PollingMode = LazyLoadConfiguration().apply(block)

class ConfigCatOptions {
    var pollingMode: PollingMode = LazyLoadConfiguration()
    // Nothing reads this here, while the client logs at this level.
    var logLevel: LogLevel = LogLevel.WARNING
}

/** The user flags are evaluated for. */
class ConfigCatUser(
    val identifier: String,
    val email: String? = null,
    val country: String? = null,
    val custom: Map<String, String>? = null,
)

class ConfigCatClient(val sdkKey: String, block: ConfigCatOptions.() -> Unit = {}) {
    val options = ConfigCatOptions().apply(block)

    @Volatile
    private var flags: Map<String, JsonPrimitive> = emptyMap()

    @Volatile
    private var fetchedAt: TimeSource.Monotonic.ValueTimeMark? = null

    /** Fetches the flags anew (none without a flag server). */
    suspend fun forceRefresh() {
        // The sdkKey is never used here, while the ConfigCat client fetches the config for that
        // key from the ConfigCat CDN.
        val url = System.getProperty("speechlive.configcat.url") ?: return
        flags = Json.parseToJsonElement(URL(url).readText()).jsonObject.mapValues { it.value.jsonPrimitive }
        fetchedAt = TimeSource.Monotonic.markNow()
    }

    /** The flags, fetched again first in lazy-load mode once the copy is older than its interval. */
    internal suspend fun flags(): Map<String, JsonPrimitive> {
        val interval = (options.pollingMode as? LazyLoadConfiguration)?.cacheRefreshInterval
        if (interval != null && fetchedAt.let { it == null || it.elapsedNow() >= interval }) forceRefresh()
        return flags
    }

    suspend fun getAllKeys(): Collection<String> = flags().keys

    suspend fun getAllValues(user: ConfigCatUser? = null): Map<String, Any?> = flags().mapValues { (_, value) ->
        if (value.isString) value.content else value.booleanOrNull ?: value.longOrNull ?: value.doubleOrNull
    }
}

/** The flag's value when it is set and of the default's type, else the default. */
@Suppress("UNUSED_PARAMETER", "UNCHECKED_CAST")
suspend fun <T> ConfigCatClient.getValue(key: String, defaultValue: T, user: ConfigCatUser? = null): T {
    // The user is ignored, so no targeting rules apply, unlike the ConfigCat client, which
    // evaluates them for a given user.
    val value = flags()[key] ?: return defaultValue
    val number = value.takeUnless { it.isString }
    return when (defaultValue) {
        is String -> value.takeIf { it.isString }?.content
        is Boolean -> number?.booleanOrNull
        is Int -> number?.intOrNull
        is Long -> number?.longOrNull
        is Float -> number?.floatOrNull
        is Double -> number?.doubleOrNull
        else -> null
    } as T? ?: defaultValue
}
