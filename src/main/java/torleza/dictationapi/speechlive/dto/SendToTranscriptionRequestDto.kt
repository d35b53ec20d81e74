/*
 * Serializable transcription request body; numberOfSpeakers is required and non-null, while
 * metadataFileHash may be null.
 */
package torleza.dictationapi.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class SendToTranscriptionRequestDto(
    val metadataFileHash: String?,
    val numberOfSpeakers: Int
)
