/*
 * Serializable holder tying an attachment's file name and ID to its dictation ID.
 */
package torleza.dictationapi.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateAttachmentResponse(
    val fileName: String,
    val dictationId: String,
    val id: String
)
