/*
 * Declares a suspending configuration client. Each typed get overload takes a key and a default of
 * its own type. getAllKeys and getAllValues list the stored keys and values, load takes no
 * arguments, and setters attach a logger and a ConfigCatClientHelper.
 */
package util.config

import util.log.Logger

interface ConfigCatClientImpl {
    fun setLogger(logger: Logger?)
    suspend fun getAllKeys(): List<String>
    suspend fun getAllValues(): Map<String, Any?>
    fun load()
    fun setConfigCatClientHelper(configCatClientHelper: ConfigCatClientHelper?)
    /**
     * Every overload gives defaultValue a default, so client[key] alone is ambiguous; callers must
     * pass a default, and its type picks the overload.
     */
    suspend operator fun get(
        key: String,
        defaultValue: String = "",
    ): String

    suspend operator fun get(
        key: String,
        defaultValue: Int = -1,
    ): Int

    suspend operator fun get(
        key: String,
        defaultValue: Long = -1L,
    ): Long

    suspend operator fun get(
        key: String,
        defaultValue: Float = -1f,
    ): Float

    suspend operator fun get(
        key: String,
        defaultValue: Double = -1.0,
    ): Double

    suspend operator fun get(
        key: String,
        defaultValue: Boolean = false,
    ): Boolean
}
