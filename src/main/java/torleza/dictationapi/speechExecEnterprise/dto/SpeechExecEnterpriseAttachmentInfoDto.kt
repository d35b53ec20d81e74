/*
 * Serializable attachment metadata whose fields bind to the PascalCase JSON keys named in
 * SerialName.
 */
package torleza.dictationapi.speechExecEnterprise.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SpeechExecEnterpriseAttachmentInfoDto(
    @SerialName("FileExtension")
    val fileExtension: String,
    @SerialName("FileSizeInBytes")
    val fileSizeInBytes: Int,
    @SerialName("LastChangedDateTimeUtc")
    val lastChangedDateTimeUtc: String
)
