/*
 * Kotlinx-serializable record holding an id, a display name and an integer assignment type.
 */
package torleza.adminapi.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class AssigneeDto(
    val id: String,
    val name: String,
    val assignmentType: Int,
)
