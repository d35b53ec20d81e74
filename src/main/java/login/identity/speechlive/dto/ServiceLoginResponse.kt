package login.identity.speechlive.dto

import kotlinx.serialization.Serializable

/**
 * Provides a JWT and a refresh token to login to the service account
 */
@Serializable
data class ServiceLoginResponse(
        val jwt: String?,
        val refreshToken: String?
)
