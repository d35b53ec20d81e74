/*
 * Wraps a Settings store so that each connection property reads and writes its own fixed key on
 * every access, with nothing cached in the object.
 */
package login.identity.speechexecenterprise

import util.environment.Settings

/**
 * Persisted connection settings for SpeechExec Enterprise.
 */
@Suppress("MemberVisibilityCanBePrivate")
class SpeechExecEnterpriseSettings(private val settings: Settings) {
    /**
     * Reads fall back to an empty string when the key was never stored.
     */
    var apiBaseUrl: String
        get() = settings.get(API_BASE_URL_KEY, "")
        set(value) = settings.put(API_BASE_URL_KEY, value)

    var appProxyAuthorityUrl: String
        get() = settings.get(APP_PROXY_AUTHORITY_URL, "")
        set(value) = settings.put(APP_PROXY_AUTHORITY_URL, value)
    var appProxyRedirectUrl: String
        get() = settings.get(APP_PROXY_REDIRECT_URL, "")
        set(value) = settings.put(APP_PROXY_REDIRECT_URL, value)
    var appProxyClientId: String
        get() = settings.get(APP_PROXY_CLIENT_ID, "")
        set(value) = settings.put(APP_PROXY_CLIENT_ID, value)

    var username: String
        get() = settings.get(USERNAME, "")
        set(value) = settings.put(USERNAME, value)

    /**
     * Blank counts as disabled, so an authority of only spaces gives false, and after clear() it
     * is false too.
     */
    val isAppProxyEnabled get() = !appProxyAuthorityUrl.isBlank()

    /**
     * Overwrites every key with an empty string rather than removing it.
     */
    fun clear() {
        apiBaseUrl = ""
        appProxyRedirectUrl = ""
        appProxyAuthorityUrl = ""
        appProxyClientId = ""
        username = ""
    }

    /**
     * Each key is prefixed with the class name, which keeps these entries apart from others in the
     * shared store.
     */
    companion object {
        const val API_BASE_URL_KEY = "SpeechExecEnterpriseSettings.apiBaseUrl"
        const val APP_PROXY_AUTHORITY_URL = "SpeechExecEnterpriseSettings.appProxyAuthorityUrl"
        const val APP_PROXY_REDIRECT_URL = "SpeechExecEnterpriseSettings.appProxyRedirectUrl"
        const val APP_PROXY_CLIENT_ID = "SpeechExecEnterpriseSettings.appProxyClientId"

        const val USERNAME = "SpeechExecEnterpriseSettings.username"
    }
}
