/*
 * Serializable dictation file list result with its entries in data, plus a string bound to the
 * JSON key CRI.
 */
package torleza.dictationapi.speechExecEnterprise.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SpeechExecEnterpriseDictationFileListResultDto(
    val data: List<SpeechExecEnterpriseTorleZaDto>,
    @SerialName("CRI")
    val cri: String
)
