/*
 * Maps a JSON error body to a Kotlin object with kotlinx.serialization, reading the "FailureCode"
 * key into failureCode.
 */
package torleza.dictationapi.speechExecEnterprise.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SpeechExecEnterpriseDictationApiErrorDto(
    @SerialName("FailureCode")
    val failureCode: String,
)
