/*
 * Wraps a list of SupportedLanguageDto entries under a serialized "data" field.
 */
package recorder.speechtotext.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class SupportedLanguagesListResultDto(
    val data: List<SupportedLanguageDto>,
)
