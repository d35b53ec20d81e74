// Stand-in for the ConfigCat Kotlin client (com.configcat), which no Maven repository serves: only
// the members util/config/DefaultConfigCatClientImpl calls. With no ConfigCat server to ask, it
// knows no flags and answers every lookup with the caller's default.
package com.configcat

import com.configcat.log.LogLevel
import kotlin.time.Duration

/** How the client refreshes its cached config. */
open class PollingMode

/** Refreshes on read once the cache is older than [cacheRefreshInterval]. */
class LazyLoadConfiguration : PollingMode() {
    var cacheRefreshInterval: Duration = Duration.ZERO
}

fun lazyLoad(block: LazyLoadConfiguration.() -> Unit = {}): PollingMode = LazyLoadConfiguration().apply(block)

class ConfigCatOptions {
    var pollingMode: PollingMode = LazyLoadConfiguration()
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

    /** Nothing to fetch from. */
    suspend fun forceRefresh() = Unit

    suspend fun getAllKeys(): Collection<String> = emptyList()

    suspend fun getAllValues(user: ConfigCatUser? = null): Map<String, Any?> = emptyMap()
}

/** Every flag is unknown here, so the default is the answer. */
@Suppress("UNUSED_PARAMETER")
suspend fun <T> ConfigCatClient.getValue(key: String, defaultValue: T, user: ConfigCatUser? = null): T = defaultValue
