/*
 * Calls the name generator with lists of existing names and checks the exact name it returns,
 * including the empty string it gives for a bad pattern.
 */
package torleza.usecase

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import util.log.SilentLogger

/**
 * The name rules: one past the highest number taken (also behind a six-character tag), extensions
 * of existing names dropped before comparing, the exists-suffix before the number, characters not allowed in file names replaced,
 * and no name without exactly one placeholder.
 */
class GenerateAutoIncrementingFileNameTest {

    private val generate = DefaultGenerateAutoIncrementingFileName(SilentLogger)

    @Test
    fun nextNameFollowsTheHighestNumberOfThePattern() = runBlocking {
        val existing = listOf("Dict_0003.wav", "Dict_12.wav", "Other_40.wav", "Dict_x.wav")
        // Dict_0003 gives 3 and Dict_12 gives 12, while Other_40 and Dict_x don't fit the pattern,
        // so 12 + 1 = 13. The WAV argument still ends the name in lower-case .wav.
        assertEquals("Dict_13.wav", generate(existing, true, "Dict_%d", "WAV", 1, ""))
        // The six-character tag after 12 doesn't hide the number, so the next name is 13.
        assertEquals("Dict_13.wav", generate(listOf("Dict_12_a1b2c3.wav"), true, "Dict_%d", "wav", 1, ""))
        // With no existing names the count starts at 1, and no extension is added.
        assertEquals("Dict_1", generate(emptyList(), false, "Dict_%d", "", 1, ""))
        // Pattern text containing spaces works the same way: copies 1 and 2 lead to 3.
        assertEquals("Memo copy 3", generate(listOf("Memo copy 1", "Memo copy 2"), false, "Memo copy %d", "", 1, ""))
    }

    @Test
    fun suffixAndForbiddenCharactersShapeTheName() = runBlocking {
        // The suffix E sits before the number as _E, so Dict__E4 leads to Dict__E5.
        assertEquals("Dict__E5.wav", generate(listOf("Dict__E4.wav"), true, "Dict_%d", "wav", 1, "E"))
        // The ':' and '/' become '_'. With 2 as the numeric argument, 5 leads to 7.
        assertEquals("a_b_c_7.wav", generate(listOf("a_b_c_5.wav"), true, "a:b/c_%d", "wav", 2, ""))
        assertEquals("", generate(emptyList(), false, "no placeholder", "wav", 1, ""))
        // Two placeholders are refused the same way as none.
        assertEquals("", generate(emptyList(), false, "%d and %d", "wav", 1, ""))
    }
}
