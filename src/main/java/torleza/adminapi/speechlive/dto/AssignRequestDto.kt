/*
 * Kotlinx-serializable data class carrying a team id and a dictation id as plain strings.
 */
package torleza.adminapi.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class AssignRequestDto(
    val teamId: String,
    val dictationId: String,
)
