/*
 * Serializable speech-recognition request body; maxSpeakers defaults to 1 and isMultiSpeaker to
 * false, though both accept null.
 */
package torleza.dictationapi.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class SendToSpeechRecognitionRequestDto(
    val metadataFileHash: String?,
    val languageCode: String,
    val maxSpeakers: Int? = 1,
    val isMultiSpeaker: Boolean? = false,
    val isNuanceJob: Boolean?
)
