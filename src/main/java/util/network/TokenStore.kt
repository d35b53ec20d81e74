package util.network

interface TokenStore {
    /**
     * Getters are nullable here, but the settings-backed implementation returns an empty string
     * instead of null.
     */
    fun getAccessToken(userId: String): String?
    fun getRefreshToken(userId: String): String?
    fun setAccessToken(userId: String, accessToken: String)
    fun setRefreshToken(userId: String, refreshToken: String)
    fun setTemporaryToken(token: String)
    fun getTemporaryToken(): String?
    fun setUserTokenSeldevelId(userTokenId: String)
    fun getUserTokenSeldevelId(): String?
    fun clearTokens(userId: String)
}
