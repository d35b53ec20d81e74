/*
 * Holds one kotlinx-serializable entry that pairs a value string with its display text.
 */
package recorder.speechtotext.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class SupportedLanguageDto(
    val value: String,
    val text: String,
)
