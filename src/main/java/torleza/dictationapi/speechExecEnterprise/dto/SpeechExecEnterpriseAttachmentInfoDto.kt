package torleza.dictationapi.speechExecEnterprise.dto

import kotlinx.serialization.Serializable

/**
 * Property names are capitalised to match the serialized field names exactly, since no SerialName
 * mapping is given; renaming them changes the expected keys.
 */
@Serializable
data class SpeechExecEnterpriseAttachmentInfoDto(
    val FileExtension: String,
    val FileSizeInBytes: Int,
    val LastChangedDateTimeUtc: String
)
