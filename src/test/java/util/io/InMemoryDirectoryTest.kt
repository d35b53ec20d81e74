/*
 * Checks that copy returns true and leaves the source directory and its child in place, while move
 * also returns true but leaves the source gone.
 */
package util.io

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class InMemoryDirectoryTest {

    @Test
    fun copyingElsewhereKeepsTheSourceAndMovingDoesNot() {
        val directory = InMemoryDirectory("/dictations/a").apply { create() }
        directory.childFile("audio.wav").create()

        assertTrue(directory.copy("/dictations/b"))
        assertTrue(directory.exists)
        assertEquals(listOf("audio.wav"), directory.children.map { it.name })

        assertTrue(directory.move("/dictations/c"))
        assertFalse(directory.exists)
    }
}
