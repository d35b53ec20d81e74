/*
 * Serializable audio format parameters; none of the seven fields has a default, so decoding fails
 * if any is missing.
 */
package torleza.dictationapi.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class AudioInformationDto(
    val type: Int,
    val format: Int,
    val numOfChannels: Int,
    val sampleRate: Int,
    val byteRate: Int,
    val blockAlign: Int,
    val bitsPerSample: Int,
)
