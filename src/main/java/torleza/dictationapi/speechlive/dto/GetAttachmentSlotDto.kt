/*
 * Serializable record of a file's name, content type and length, held as an Int.
 */
package torleza.dictationapi.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class GetAttachmentSlotDto(
    val fileName: String,
    val contentType: String,
    val length: Int,
)
