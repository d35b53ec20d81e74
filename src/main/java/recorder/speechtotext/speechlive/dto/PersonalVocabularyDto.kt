/*
 * Immutable kotlinx-serializable record pairing a language code with punctuation and dictionary
 * settings.
 */
package recorder.speechtotext.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class PersonalVocabularyDto(
    val languageCode: String,
    val autoPunctuation: Boolean,
    val dictionary: String
)
