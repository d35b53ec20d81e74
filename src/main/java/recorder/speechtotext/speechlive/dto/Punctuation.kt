/*
 * Serializable pairing of one punctuation value with its list of texts.
 */
package recorder.speechtotext.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class Punctuation(
    val value: String,
    val texts: List<String>
)
