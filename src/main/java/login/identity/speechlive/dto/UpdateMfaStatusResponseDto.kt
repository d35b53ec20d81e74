/*
 * Serializable result with a version and numeric status; userStatus and userMessage may be null.
 */
package login.identity.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateMfaStatusResponseDto(
    val version: String,
    val status: Int,
    val userStatus: String?,
    val userMessage: String?
)
