/*
 * Holds a login reply's JWT and user account list; both may be null.
 */
package login.identity.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    val jwt: String?,
    val userAccounts: List<UserAccountDto>?
)
