/*
 * Pairs a nullable metadata file hash with an integer state; both lack defaults, so decoding
 * requires both keys.
 */
package torleza.dictationapi.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateDictationStateRequestDto(
    val metadataFileHash: String?,
    val state: Int,
)
