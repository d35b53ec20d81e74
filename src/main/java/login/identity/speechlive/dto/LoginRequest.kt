/*
 * Serializable login body of email, password and client, all required non-null strings.
 */
package login.identity.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val email: String,
    val password: String,
    val client: String,
)
