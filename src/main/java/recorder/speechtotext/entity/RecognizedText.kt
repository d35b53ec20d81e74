/*
 * Pairs recognized text with how settled it is: low, high or final.
 */
package recorder.speechtotext.entity

data class RecognizedText(
        val text: String,
        val stability: Stability,
) {


    enum class Stability {
        LOW, HIGH, FINAL
    }
}
