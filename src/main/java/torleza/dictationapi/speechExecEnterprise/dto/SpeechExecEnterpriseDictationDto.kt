/*
 * Holds one dictation record decoded from JSON with kotlinx.serialization, where each property is
 * read from the capitalised key given in its SerialName annotation.
 */
package torleza.dictationapi.speechExecEnterprise.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * attachmentInfo is the only nullable property here, while dictationState stays a raw integer and
 * lastChangedDateTimeUtc stays an unparsed string.
 */
@Serializable
data class SpeechExecEnterpriseDictationDto(
    @SerialName("DictationID")
    val dictationID: String,
    @SerialName("AudioFileName")
    val audioFileName: String,
    @SerialName("DictationState")
    val dictationState: Int,
    @SerialName("HasAttachment")
    val hasAttachment: Boolean,
    @SerialName("AttachmentInfo")
    val attachmentInfo: SpeechExecEnterpriseAttachmentInfoDto?,
    @SerialName("IsArchive")
    val isArchive: Boolean,
    @SerialName("SubfolderHierarchy")
    val subfolderHierarchy: String,
    @SerialName("LastChangedDateTimeUtc")
    val lastChangedDateTimeUtc: String
)
