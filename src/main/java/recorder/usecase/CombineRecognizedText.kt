/*
 * Declares a use case that merges a new recognized fragment into final, high and low stability
 * text, returning each tier, their join and the updated cursor.
 */
package recorder.usecase

import recorder.speechtotext.entity.RecognizedText

interface CombineRecognizedText {

    operator fun invoke(
        finalStability: String,
        highStability: String,
        lowStability: String,
        recognizedText: RecognizedText,
        cursorPosition: Int
    ): Output

    data class Output internal constructor(
        val finalStability: String,
        val highStability: String,
        val lowStability: String,
        val joined: String,
        val cursorPosition: Int
    )
}
