/*
 * Adapts the suspending ConfigCatClientImpl to the non-suspending ConfigSource interface by
 * wrapping each client call in util.runBlocking. The typed get overloads, exists and load all go
 * through the client. load also logs every value the client reports. The List overload never
 * reaches the client.
 */
package util.config

import util.log.Logger
import util.runBlocking

class ConfigCatConfigSource(
    private val client: ConfigCatClientImpl,
    override var logger: Logger?,
) : ConfigSource {
    /**
     * Fixed name identifying this source to ConfigSource users.
     */
    override val sourceName: String = "ConfigCatConfigSource"

    override operator fun get(
        key: String,
        defaultValue: String,
    ): String = runBlocking { client[key, defaultValue] }

    override operator fun get(
        key: String,
        defaultValue: Int,
    ): Int = runBlocking { client[key, defaultValue] }

    override operator fun get(
        key: String,
        defaultValue: Long,
    ): Long = runBlocking { client[key, defaultValue] }

    override operator fun get(
        key: String,
        defaultValue: Float,
    ): Float = runBlocking { client[key, defaultValue] }

    override operator fun get(
        key: String,
        defaultValue: Double,
    ): Double = runBlocking { client[key, defaultValue] }

    override operator fun get(
        key: String,
        defaultValue: Boolean,
    ): Boolean = runBlocking { client[key, defaultValue] }

    /**
     * Logs a warning, then returns the caller's defaultValue unchanged without querying the
     * client.
     */
    override operator fun get(
        key: String,
        defaultValue: List<String>,
    ): List<String> {
        logger?.w("this method is unsupported and always returns and empty list")
        return defaultValue
    }

    /**
     * Fetches the whole key list on every call and checks membership, so each call costs a full
     * key listing.
     */
    override fun exists(key: String): Boolean = runBlocking { client.getAllKeys().contains(key) }

    /**
     * Values are logged only after client.load() returns, inside the same runBlocking block.
     */
    override fun load() =
        runBlocking {
            client.load()

            logValues()
        }

    /**
     * Because of the safe call, getAllValues() runs only when a logger is set. Entries are joined
     * with ", ", so values {a=1, b=null} log as "a=1, b=null".
     */
    private suspend fun logValues() {
        logger?.i("Loaded remote config values: ${client.getAllValues().entries.joinToString { "${it.key}=${it.value}" }}")
    }

    companion object {
        const val ADMIN = "admin"
        const val APP_VERSION = "appVersion"
        const val ROLE = "role"
        const val SUBSCRIPTION_PACKAGE = "subscriptionPackage"
        const val WORKFLOW_USER_ID = "workflowUserId"
        const val WORKFLOW_SUBSCRIPTION_ID = "workflowSubscriptionId"
        const val INSTALL_ID = "installId"
        const val DEVICE_COUNTRY = "deviceCountry"
        const val DEVICE_LANGUAGE = "deviceLanguage"
        const val OPERATING_SYSTEM = "operatingSystem"
        const val TRIAL = "trial"
        const val OFFICE_MANAGER = "officeManager"
        const val SERVER_REGION = "serverRegion"
    }
}
