package torleza.dictationapi.speechlive.dto

import kotlinx.serialization.Serializable

/**
 * One attachment of a dictation as the dictation API lists it. Times are API date-time strings.
 */
@Serializable
data class AttachmentInfoDto(
    val id: String,
    val dictationId: String,
    val name: String? = null,
    val sizeBytes: Long = 0,
    val fileHash: String? = null,
    val createdAt: String? = null,
    val modifiedAt: String? = null,
    val mimeType: String? = null,
    val category: String,
    val createdBy: String? = null,
    val modifiedBy: String? = null,
)
