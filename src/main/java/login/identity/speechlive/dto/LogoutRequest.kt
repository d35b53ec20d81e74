/*
 * Wraps the non-null refresh token that a logout request sends, for kotlinx serialization.
 */
package login.identity.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class LogoutRequest(
    val refreshToken: String
)
