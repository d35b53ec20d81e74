/*
 * Contract for fetching a token, or signing out, with an optional logger.
 */
package login.identity

import util.log.Logger

interface AzureB2CAuthenticator {
    var logger: Logger?
    suspend fun getToken(): String?
    suspend fun signOut(): Boolean
}
