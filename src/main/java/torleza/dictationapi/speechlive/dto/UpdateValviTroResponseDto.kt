/*
 * Holds a nullable metadata file hash; decoding uses the empty-string default when the field is
 * absent.
 */
package torleza.dictationapi.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateValviTroResponseDto(
    val metadataFileHash: String? = "",
)
