package login.identity.speechlive.dto

import kotlinx.serialization.Serializable

/**
 * Provides a new JWT
 */
@Serializable
data class RenewServiceLoginResponse(
        val jwt: String
)
