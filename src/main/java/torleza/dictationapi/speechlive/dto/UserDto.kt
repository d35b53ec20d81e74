package torleza.dictationapi.speechlive.dto

import kotlinx.serialization.Serializable

/**
 * A Speech Live user.
 */
@Serializable
data class UserDto(
    val id: String,
    val role: Int,
    val state: Int,
    val friendlyName: String,
)
