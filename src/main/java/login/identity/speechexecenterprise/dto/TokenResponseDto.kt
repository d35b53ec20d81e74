package login.identity.speechexecenterprise.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The answer to the "app/token" password grant: the access token and the account it belongs to.
 * [roles] is a comma-separated list of role ids.
 */
@Serializable
data class TokenResponseDto(
    @SerialName("access_token")
    val accessToken: String,
    val userAccountId: String,
    val roles: String,
    val userName: String,
)
