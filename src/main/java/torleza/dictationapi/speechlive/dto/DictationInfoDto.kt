package torleza.dictationapi.speechlive.dto

import torleza.adminapi.speechlive.dto.AssigneeDto
import kotlinx.serialization.Serializable

/**
 * Informationen zu einem Diktat.
 */
@Serializable
data class DictationInfoDto(
        val id: String,
        val state: Int,
        val author: UserDto,
        val lastModifiedByUser: UserDto? = null,
        val priority: Int,
        val hasTranscription: Boolean? = null,
        val hasAttachments: Boolean? = null,
        val metadataHash: String? = null,
        val soundLengthInMsec: Int? = null,
        val lastChangeDateTimeUtc: String,
        val uploadDateTimeUtc: String? = null,
        val createDateTime: String? = null,
        val createDateTimeUtc: String? = null,
        val tsLastDictationErrorCode: Int? = null,
        val tsLastDictationErrorText: String? = null,
        val title: String? = null,
        val worktype: String? = null,
        val category: String? = null,
        val comment: String? = null,
        val department: String? = null,
        val keyword: String? = null,
        val dpmBarcode: String? = null,
        val custom1: String? = null,
        val custom2: String? = null,
        val custom3: String? = null,
        val custom4: String? = null,
        val custom5: String? = null,
        val audioInformation: AudioInformationDto? = null,
        val files: List<DictationFileDto> = emptyList(),
        val assignedTo: AssigneeDto? = null,
        val dueDateUtc: String? = null,
)
