package torleza.dictationapi.speechExecEnterprise.dto

import kotlinx.serialization.Serializable

/**
 * Both properties lack defaults, so decoding fails when the payload omits either "data" or "CRI".
 */
@Serializable
data class SpeechExecEnterpriseDictationFileListResultDto(
    val data: List<SpeechExecEnterpriseTorleZaDto>,
    val CRI: String
)
