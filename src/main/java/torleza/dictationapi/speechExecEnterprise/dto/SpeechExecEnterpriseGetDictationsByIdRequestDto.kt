/*
 * Serializable request body pairing a client request identifier, written under the key CRI, with a
 * list of dictation ids.
 */
package torleza.dictationapi.speechExecEnterprise.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SpeechExecEnterpriseGetDictationsByIdRequestDto(
    @SerialName("CRI")
    val clientRequestIdentifier: String,
    val dictationIds: List<String>,
)
