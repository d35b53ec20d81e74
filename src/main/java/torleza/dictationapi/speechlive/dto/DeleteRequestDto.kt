/*
 * Serializable holder of a nullable metadata file hash; it has no default, so decoding requires
 * the key.
 */
package torleza.dictationapi.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class DeleteRequestDto (
    val metadataFileHash: String?
)
