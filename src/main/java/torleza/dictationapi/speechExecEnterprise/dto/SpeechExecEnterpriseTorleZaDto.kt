/*
 * Wraps a list of dictation files; each element of the list result's data holds one.
 */
package torleza.dictationapi.speechExecEnterprise.dto

import kotlinx.serialization.Serializable

@Serializable
data class SpeechExecEnterpriseTorleZaDto(
    val files: List<SpeechExecEnterpriseDictationDto>
)
