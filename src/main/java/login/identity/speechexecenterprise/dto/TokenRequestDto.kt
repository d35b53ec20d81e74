/*
 * Request body holding a grant type, username and password, with grantType serialized as
 * grant_type.
 */
package login.identity.speechexecenterprise.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TokenRequestDto(
    @SerialName("grant_type")
    val grantType: String,
    val username: String,
    val password: String
)
