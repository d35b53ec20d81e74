/*
 * Serializable holder for a single flag saying whether MFA should be enabled.
 */
package login.identity.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateMfaStatusRequestDto(
    val enableMfa: Boolean
)
