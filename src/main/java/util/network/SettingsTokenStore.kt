/*
 * Persists access and refresh tokens for each user, plus one shared temporary token and Seldevel
 * id, in a Settings key-value store. Per-user keys are a fixed prefix with the user id appended,
 * so each user gets separate entries, while the temporary token and Seldevel id use fixed keys.
 * Each getter reads its key with an empty-string default, and clearTokens removes both the user's
 * entries and the two shared ones.
 */
package util.network

import util.environment.Settings

class SettingsTokenStore(private val settings: Settings) : TokenStore {

    /**
     * Example: user id "42" reads the access prefix followed by "42". The access and refresh
     * prefixes differ within their own text, so the two tokens never land on the same key.
     */
    override fun getAccessToken(userId: String): String =
        settings[ACCESS_TOKEN_KEY_PREFIX + userId, ""]

    override fun getRefreshToken(userId: String): String =
        settings[REFRESH_TOKEN_KEY_PREFIX + userId, ""]

    /**
     * Overwrites any earlier access token stored for the same user id.
     */
    override fun setAccessToken(userId: String, accessToken: String) {
        settings.put(ACCESS_TOKEN_KEY_PREFIX + userId, accessToken)
    }

    override fun setRefreshToken(userId: String, refreshToken: String) {
        settings.put(REFRESH_TOKEN_KEY_PREFIX + userId, refreshToken)
    }

    /**
     * The temporary token and the Seldevel id share one key for all users, so a later set
     * overwrites an earlier one.
     */
    override fun setTemporaryToken(token: String) {
        settings.put(TEMPORARY_TOKEN_KEY, token)
    }

    override fun getTemporaryToken(): String =
        settings[TEMPORARY_TOKEN_KEY, ""]

    override fun setUserTokenSeldevelId(userTokenId: String) {
        settings.put(USER_TOKEN_SELDEVEL_ID_KEY, userTokenId)
    }

    override fun getUserTokenSeldevelId(): String =
        settings[USER_TOKEN_SELDEVEL_ID_KEY, ""]

    /**
     * Also removes the shared temporary token and Seldevel id, so clearing one user clears them for
     * every user.
     */
    override fun clearTokens(userId: String) {
        settings.remove(ACCESS_TOKEN_KEY_PREFIX + userId)
        settings.remove(REFRESH_TOKEN_KEY_PREFIX + userId)
        settings.remove(TEMPORARY_TOKEN_KEY)
        settings.remove(USER_TOKEN_SELDEVEL_ID_KEY)
    }

    private companion object {
        @Deprecated("Use getTokenKeyForUser() instead.")
        const val ACCESS_TOKEN_KEY_PREFIX = "SettingsTokenStore.ACCESS_TOKEN_"

        @Deprecated("Use getTokenKeyForUser() instead.")
        const val REFRESH_TOKEN_KEY_PREFIX = "SettingsTokenStore.REFRESH_TOKEN_"

        @Deprecated("Use tempTokenSettings instead")
        const val TEMPORARY_TOKEN_KEY = "SettingsTokenStore.TEMPORARY_TOKEN"

        @Deprecated("Used by end point handlers on iOS SettingsTokenStore.USER_TOKEN_SELDEVEL_ID")
        const val USER_TOKEN_SELDEVEL_ID_KEY = "SettingsTokenStore.USER_TOKEN_SELDEVEL_ID"
    }
}
