/*
 * Stores access and refresh tokens per user id, plus a temporary token and Seldevel id held as
 * single values not tied to any user.
 */
package util.network

interface TokenStore {
    /**
     * Getters return an empty string when nothing is stored.
     */
    fun getAccessToken(userId: String): String
    fun getRefreshToken(userId: String): String
    fun setAccessToken(userId: String, accessToken: String)
    fun setRefreshToken(userId: String, refreshToken: String)
    fun setTemporaryToken(token: String)
    fun getTemporaryToken(): String
    fun setUserTokenSeldevelId(userTokenId: String)
    fun getUserTokenSeldevelId(): String
    fun clearTokens(userId: String)
}
