/*
 * Pairs a symbol with its text; categories group these into titled lists.
 */
package recorder.speechtotext.entity

data class SpeechToTextCommand(
    val symbol: String,
    val text: String,
)
