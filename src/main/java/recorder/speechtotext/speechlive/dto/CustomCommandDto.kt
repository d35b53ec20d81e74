package recorder.speechtotext.speechlive.dto

import kotlinx.serialization.Serializable

/**
 * A custom voice command as the speech-to-text REST API sends and receives it; a new command has
 * no [commandId] yet.
 */
@Serializable
data class CustomCommandDto(
    val active: Boolean,
    val commandId: String? = null,
    val languageCode: String,
    val command: String,
    val replacement: String,
)
