/*
 * Merges a streaming recognizer's latest fragment into three stability tiers and builds the
 * displayed text. LOW replaces the low tier, HIGH replaces the high tier and clears low, and FINAL
 * is inserted into the final text at the cursor and clears both other tiers. The joined text is
 * the final tier with the high tier inserted at the cursor and the low tier right after it.
 */
package recorder.usecase

import recorder.speechtotext.entity.RecognizedText
import util.log.Logger

class DefaultCombineRecognizedText(private val logger: Logger) : CombineRecognizedText {

    override operator fun invoke(
        finalStability: String,
        highStability: String,
        lowStability: String,
        recognizedText: RecognizedText,
        cursorPosition: Int
    ): CombineRecognizedText.Output {
        var affectedLowStability = ""
        var affectedHighStability = ""
        var affectedFinalStability = ""
        var newCursorPosition = cursorPosition

        when (recognizedText.stability) {
            RecognizedText.Stability.LOW -> {
                affectedLowStability = recognizedText.text
                affectedHighStability = highStability
                affectedFinalStability = finalStability
            }

            RecognizedText.Stability.HIGH -> {
                affectedLowStability = ""
                affectedHighStability = recognizedText.text
                affectedFinalStability = finalStability
            }

            RecognizedText.Stability.FINAL -> {
                affectedLowStability = ""
                affectedHighStability = ""
                affectedFinalStability = StringBuilder().apply {
                    append(finalStability)
                    safeInsert(index = cursorPosition, value = recognizedText.text)
                }.toString()
                // For example, final "ab", cursor 1 and FINAL "X" give final "aXb" and move the
                // cursor to 2.
                newCursorPosition = recognizedText.text.length + cursorPosition
            }
        }

        // This starts from the post-FINAL cursor; for LOW and HIGH it equals the incoming cursor.
        var insertIndex = newCursorPosition
        val joined = StringBuilder().apply {
            append(affectedFinalStability)
            // before high stability
            safeInsert(
                index = cursorPosition,
                value = affectedHighStability
            )
            insertIndex += affectedHighStability.length

            // after high stability
            safeInsert(
                index = insertIndex,
                value = affectedLowStability
            )
            // The returned cursor ends after the low tier. For example, final "ab", cursor 1, high
            // "H" and low "L" give joined "aHLb" and cursor 3.
            insertIndex += affectedLowStability.length
        }.toString()

        val output = CombineRecognizedText.Output(
            finalStability = affectedFinalStability,
            highStability = affectedHighStability,
            lowStability = affectedLowStability,
            joined = joined,
            cursorPosition = insertIndex
        )
        logger.i("Cursor position: ${output.cursorPosition}  text length: ${output.joined.length}")
        return output
    }
}

/**
 * Appends instead of inserting when the index lies past the end, so a cursor beyond the current
 * text does not throw.
 */
private fun StringBuilder.safeInsert(
    index: Int,
    value: String
) {
    if (length < index) {
        append(value)
    } else {
        insert(index, value)
    }
}
