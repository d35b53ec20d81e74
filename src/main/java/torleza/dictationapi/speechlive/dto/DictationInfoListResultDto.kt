/*
 * Serializable wrapper whose single data field holds a list of dictation info records.
 */
package torleza.dictationapi.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class DictationInfoListResultDto(val data: List<DictationInfoDto>)
