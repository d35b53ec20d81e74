/*
 * Groups speech-to-text commands under a title; command lists nest these categories.
 */
package recorder.speechtotext.entity

data class SpeechToTextCommandCategory(
    val title: String,
    val speechToTextCommands: List<SpeechToTextCommand>,
)
