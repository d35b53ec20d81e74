/*
 * Declares a non-suspending typed configuration source with one get overload per value type, each
 * taking a default, plus exists, load, a name and a settable logger.
 */
package util.config

import util.log.Logger

interface ConfigSource {
    val sourceName: String
    var logger: Logger?

    operator fun get(
        key: String,
        defaultValue: String = "",
    ): String

    operator fun get(
        key: String,
        defaultValue: Int = -1,
    ): Int

    operator fun get(
        key: String,
        defaultValue: Long = -1L,
    ): Long

    operator fun get(
        key: String,
        defaultValue: Float = -1f,
    ): Float

    operator fun get(
        key: String,
        defaultValue: Double = -1.0,
    ): Double

    operator fun get(
        key: String,
        defaultValue: Boolean = false,
    ): Boolean

    /**
     * The List default is an empty list. As with the other overloads, get(key) with no default is
     * ambiguous, so callers pass a typed default.
     */
    operator fun get(
        key: String,
        defaultValue: List<String> = listOf(),
    ): List<String>

    fun exists(key: String): Boolean

    fun load()
}
