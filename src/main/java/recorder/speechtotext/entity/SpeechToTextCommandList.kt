/*
 * Top of the command catalog: a titled list of command categories.
 */
package recorder.speechtotext.entity

data class SpeechToTextCommandList(
    val title: String,
    val list: List<SpeechToTextCommandCategory>,
)
