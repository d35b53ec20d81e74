/*
 * Declares the identity operations: finding accounts by email and password or by an
 * identity-provider token, logging in a chosen User, and then checking, renewing or ending that
 * session. Each fallible call returns an Either whose second type is ApiError. authHeaders instead
 * returns a plain map.
 */
package login.identity

import login.entity.ApiEndpoint
import login.entity.User
import util.Either
import util.network.ApiError

interface IdentityService {
    suspend fun getAccounts(email: String, password: String): Either<List<User>, ApiError>
    suspend fun getAccounts(identityProviderAccessToken: String): Either<List<User>, ApiError>

    suspend fun login(user: User): Either<Boolean, ApiError>

    /** Returns a Map containing additional credentials that need to be attached to a request when sent via HTTP. */
    suspend fun authHeaders(userId: String): Map<String, String>
    suspend fun checkAuthenticated(userAccountId: String): Either<Boolean, ApiError>
    suspend fun renewLogin(userId: String): Either<Boolean, ApiError>
    suspend fun logout(userAccountId: String, fromAllDevices: Boolean): Either<Boolean, ApiError>
    suspend fun getEndpointConfiguration(userAccountId: String, endpointName: ApiEndpoint): Either<String, ApiError>
    /**
     * Besides the User, it needs an identity-provider access token. Success carries no value
     * (Unit).
     */
    suspend fun updateMfaStatus(user: User, enableMfa: Boolean, identityProviderAccessToken: String): Either<Unit, ApiError>
}
