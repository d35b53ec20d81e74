/*
 * Wraps one required, non-null slot status string for kotlinx serialization.
 */
package torleza.dictationapi.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateSlotStatusDto(
    val slotStatus: String,
)
