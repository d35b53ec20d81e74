/*
 * Carries a typist team id and an alternate flag as a kotlinx-serializable request body.
 */
package torleza.dictationapi.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class SetPreferredTypistTeamRequestDto(
    val typistTeamId: String,
    val isAlternate: Boolean,
)
