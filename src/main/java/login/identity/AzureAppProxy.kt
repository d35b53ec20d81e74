/*
 * Declares a proxy client that is set up first with client, redirect, authority and scope values,
 * then hands out or drops access tokens.
 */
package login.identity

import util.log.Logger

@Suppress("unused")
interface AzureAppProxy {
    var logger: Logger?
    suspend fun initializeProxyClient(clientId: String, redirectUrl: String, authorityUrl: String, scope: String): Boolean
    suspend fun getAccessToken(forceRefresh: Boolean = false): String?
    suspend fun signOutFromProxy(): Boolean

    companion object {
        private const val SCOPE_USER_IMPERSONATION: String = "/user_impersonation"
        /**
         * Drops one trailing slash before appending the suffix, so "api/" and "api" both give
         * "api/user_impersonation", while "api//" keeps one slash.
         */
        fun getScope(url: String) = url.removeSuffix("/") + SCOPE_USER_IMPERSONATION
    }
}
