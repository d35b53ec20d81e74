package torleza.dictationapi.speechExecEnterprise.dto

import kotlinx.serialization.Serializable

/**
 * Property names mirror the JSON keys exactly; AttachmentInfo is nullable while HasAttachment is a
 * separate flag, and timestamps stay raw strings.
 */
@Serializable
data class SpeechExecEnterpriseDictationDto(
    val DictationID: String,
    val AudioFileName: String,
    val DictationState: Int,
    val HasAttachment: Boolean,
    val AttachmentInfo: SpeechExecEnterpriseAttachmentInfoDto?,
    val IsArchive: Boolean,
    val SubfolderHierarchy: String,
    val LastChangedDateTimeUtc: String
)
