/*
 * Wraps a single integer slot state so kotlinx serialization can encode and decode it.
 */
package torleza.dictationapi.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class SlotStatusDto(
    val slotState: Int,
)
