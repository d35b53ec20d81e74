/*
 * Holds a required uri and slot id, both non-null strings.
 */
package torleza.dictationapi.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class UploadSlotsResponse(
    val uri: String,
    val slotId: String,
)
