/*
 * Wraps a ConfigCat client for feature-flag lookups, configured per server environment with
 * lazy-load polling at an environment-specific refresh interval. Callers set a helper, then call
 * load, which copies user data from the helper into a ConfigCatUser and blocks until the client
 * refreshes. Every later lookup evaluates flags against that stored user, and the typed get
 * overloads pass their default straight through to the client.
 */
package util.config

import com.configcat.ConfigCatClient
import com.configcat.ConfigCatUser
import com.configcat.getValue
import com.configcat.lazyLoad
import com.configcat.log.LogLevel
import kotlinx.coroutines.runBlocking
import util.log.Logger
import util.network.ApiServerEnvironment

class DefaultConfigCatClientImpl(apiServerEnvironment: ApiServerEnvironment) : ConfigCatClientImpl {
    private val client: ConfigCatClient
    /**
     * Targeting user shared by every lookup; it stays null until load runs, so lookups made before
     * load pass no user.
     */
    private var configCatUser: ConfigCatUser? = null
    private var logger: Logger? = null
    private var configCatClientHelper: ConfigCatClientHelper? = null

    init {
        val (sdkKey, interval) = DefaultFeatureFlagsConfig.getClientSettings(apiServerEnvironment)
        client = ConfigCatClient(sdkKey) {
            // In lazy-load mode the client fetches again only when its cached config is older than
            // interval.
            pollingMode = lazyLoad {
                logLevel = LogLevel.INFO
                cacheRefreshInterval = interval
            }
        }
    }
    /**
     * Set the helper before calling this, or the user is built from empty strings and an empty
     * map. Later helper changes only apply on the next load.
     */
    override fun load() {
        refreshUserData()
        // runBlocking holds the calling thread until forceRefresh finishes.
        runBlocking {
            client.forceRefresh()
        }
    }

    override fun setLogger(logger: Logger?) {
        this.logger = logger
    }

    override fun setConfigCatClientHelper(configCatClientHelper: ConfigCatClientHelper?) {
        this.configCatClientHelper = configCatClientHelper
    }

    private fun refreshUserData() {
        configCatUser = ConfigCatUser(
            configCatClientHelper?.userSeldeVelId ?: "",
            configCatClientHelper?.userEmail ?: "",
            configCatClientHelper?.country ?: "",
            configCatClientHelper?.customUserData() ?: mapOf()
        )
    }

    override suspend fun getAllKeys(): List<String> = client.getAllKeys().toList()

    override suspend fun getAllValues(): Map<String, Any> {
        val values = client.getAllValues(configCatUser)
        // Drops keys whose value came back null, so the map can hold non-null Any values.
        return values.mapNotNull { (k, v) -> if (v != null) k to v else null }.toMap()
    }

    override suspend fun get(key: String, defaultValue: Boolean): Boolean {
        return client.getValue(key, defaultValue, configCatUser)
    }

    override suspend fun get(key: String, defaultValue: Double): Double {
        return client.getValue(key, defaultValue, configCatUser)
    }

    override suspend fun get(key: String, defaultValue: Float): Float {
        return client.getValue(key, defaultValue, configCatUser)
    }

    override suspend fun get(key: String, defaultValue: Long): Long {
        return client.getValue(key, defaultValue, configCatUser)
    }

    override suspend fun get(key: String, defaultValue: Int): Int {
        return client.getValue(key, defaultValue, configCatUser)
    }

    override suspend fun get(key: String, defaultValue: String): String {
        return client.getValue(key, defaultValue, configCatUser)
    }
}
