/*
 * Holds voice command text grouped into spacings, punctuations and signs, each group with a
 * header.
 */
package recorder.speechtotext.speechlive.dto

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates the serializer here, so Punctuation must also be serializable.
 */
@Serializable
data class VoiceCommandsDto(
    val title: String,
    val spacingsHeader: String,
    val punctuationsHeader: String,
    val signsHeader: String,
    val spacings: List<String>,
    val punctuations: List<Punctuation>,
    val signs: List<Punctuation>
)
