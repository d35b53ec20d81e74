/*
 * Serializable wrapper with a single non-null dictation ID string.
 */
package torleza.dictationapi.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateDictationResponse(
    val dictationId: String
)
