/*
 * Checks how DefaultCombineRecognizedText merges a speech recognition result into existing text at
 * a cursor. Each call takes the committed text, the pending high- and low-stability segments and a
 * new result. It returns the three updated parts, their joined view and a new cursor. The test
 * passes each output's parts into the next call, which is the order a caller must follow.
 */
package recorder.usecase

import org.junit.Assert.assertEquals
import org.junit.Test
import recorder.speechtotext.entity.RecognizedText
import recorder.speechtotext.entity.RecognizedText.Stability
import util.log.SilentLogger

class DefaultCombineRecognizedTextTest {

    private val combine = DefaultCombineRecognizedText(SilentLogger)

    @Test
    fun pendingSegmentsShowAtTheCursorAndFinalTextIsCommittedThere() {
        // " there" goes in at index 5 of "Hello world", so the joined text reads "Hello there
        // world" and the cursor moves to 5 + 6 = 11.
        val high = combine("Hello world", "", "", RecognizedText(" there", Stability.HIGH), 5)
        assertEquals("Hello there world", high.joined)
        assertEquals(11, high.cursorPosition)

        // A LOW segment is placed after the pending HIGH one: " you" lands at 11 and the cursor
        // reaches 11 + 4 = 15, while " there" stays pending as high-stability text.
        val low = combine(high.finalStability, high.highStability, high.lowStability, RecognizedText(" you", Stability.LOW), 5)
        assertEquals("Hello there you world", low.joined)
        assertEquals(" there", low.highStability)
        assertEquals(15, low.cursorPosition)

        // A FINAL result replaces both pending segments. " there you" is committed at index 5,
        // both pending parts become empty and the cursor stays at 5 + 10 = 15.
        val final = combine(low.finalStability, low.highStability, low.lowStability, RecognizedText(" there you", Stability.FINAL), 5)
        assertEquals("Hello there you world", final.finalStability)
        assertEquals("Hello there you world", final.joined)
        assertEquals("", final.highStability)
        assertEquals("", final.lowStability)
        assertEquals(15, final.cursorPosition)
    }

    @Test
    fun aCursorPastTheEndAppends() {
        // Cursor 42 is past the end of "Hello" (length 5), so the text is added at the end.
        val output = combine("Hello", "", "", RecognizedText(" world", Stability.FINAL), 42)
        assertEquals("Hello world", output.joined)
    }
}
