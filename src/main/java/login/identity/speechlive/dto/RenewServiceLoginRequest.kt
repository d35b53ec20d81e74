/*
 * Wraps the non-null refresh token sent to renew a service login, as serializable data.
 */
package login.identity.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class RenewServiceLoginRequest(
    val refreshToken: String
)
