/*
 * Gives each refresh choice its interval as a kotlin.time Duration, fifteen minutes or one minute.
 */
package util.config

import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes

/**
 * How long ConfigCat keeps fetched flags before it fetches them again.
 */
enum class ConfigCatCacheRefreshInterval(val duration: Duration) {
    TIME_15_MIN(15.minutes),
    TIME_1_MIN(1.minutes),
}
