/*
 * Serializable option carrying a display name, a value and an integer order.
 */
package torleza.dictationapi.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class UserPropertyOptionDto(
    val name: String,
    val value: String,
    val order: Int,
)
