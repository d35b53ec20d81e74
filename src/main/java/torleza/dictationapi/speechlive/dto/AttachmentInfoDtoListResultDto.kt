/*
 * Serializable wrapper whose data list defaults to empty when the field is absent.
 */
package torleza.dictationapi.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class AttachmentInfoDtoListResultDto(
    val data: List<AttachmentInfoDto> = listOf()
)
