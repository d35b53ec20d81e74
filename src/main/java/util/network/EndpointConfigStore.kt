/*
 * Defines get and set pairs for three endpoint URLs plus a reset. The Settings-backed
 * implementation stores each URL as given, and clearEndpointsConfiguration removes all three
 * entries together.
 */
package util.network

import util.environment.Settings

/**
 * Keeps the API endpoint URLs the identity service hands out per user, so they need not be asked
 * for on every call. A getter returns "" when nothing is stored.
 */
interface EndpointConfigStore {
    fun getDictationApiEndpoint(): String
    fun setDictationApiEndpoint(url: String)
    fun getSttApiEndpoint(): String
    fun setSttApiEndpoint(url: String)
    fun getIngestorApiEndpoint(): String
    fun setIngestorApiEndpoint(url: String)
    fun clearEndpointsConfiguration()
}

/**
 * Stores the endpoints in [Settings] under fixed keys.
 */
class SettingsEndpointConfigStore(private val settings: Settings) : EndpointConfigStore {

    /**
     * The second argument of the settings lookup is the default, so a missing key reads as ""
     * rather than null.
     */
    override fun getDictationApiEndpoint(): String = settings[DICTATION_API_KEY, ""]

    override fun setDictationApiEndpoint(url: String) = settings.put(DICTATION_API_KEY, url)

    override fun getSttApiEndpoint(): String = settings[STT_API_KEY, ""]

    override fun setSttApiEndpoint(url: String) = settings.put(STT_API_KEY, url)

    override fun getIngestorApiEndpoint(): String = settings[INGESTOR_API_KEY, ""]

    override fun setIngestorApiEndpoint(url: String) = settings.put(INGESTOR_API_KEY, url)

    /**
     * All three keys are removed together, so no endpoint stored earlier survives a reset while
     * the others are gone.
     */
    override fun clearEndpointsConfiguration() {
        settings.remove(DICTATION_API_KEY)
        settings.remove(STT_API_KEY)
        settings.remove(INGESTOR_API_KEY)
    }

    private companion object {
        /**
         * The class name is used as a key prefix to keep these entries apart from other values in
         * the same Settings. Renaming a key strands the URL stored under the old key.
         */
        const val DICTATION_API_KEY = "SettingsEndpointConfigStore.DICTATION_API"
        const val STT_API_KEY = "SettingsEndpointConfigStore.STT_API"
        const val INGESTOR_API_KEY = "SettingsEndpointConfigStore.INGESTOR_API"
    }
}
