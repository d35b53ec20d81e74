package torleza.dictationapi.speechlive.dto

import kotlinx.serialization.Serializable

/**
 * The editable properties of a dictation sent to dictations/{id}/properties, together with the
 * metadata file hash the change is based on. dueDate is null when no due date is set.
 */
@Serializable
data class UpdateValviTroRequestDto(
    val metadataFileHash: String?,
    val stateId: Int,
    val title: String,
    val priority: Int,
    val workType: String,
    val category: String,
    val comment: String,
    val custom1: String,
    val custom2: String,
    val custom3: String,
    val custom4: String,
    val custom5: String,
    val department: String,
    val keyword: String,
    val dpmBarcode: String,
    val dueDate: String?,
)
