/*
 * Copies a file picked by Uri into the app's files directory through createFileInFilesDirectory,
 * then checks where the copy lands and that its content is unchanged.
 */
package com.philips.dictation.speechlive.util.extensions

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A file picked as the recorder's input is copied into the app's files, also when its name is
 * shorter than the three characters that a temp file's prefix needs.
 */
@RunWith(RobolectricTestRunner::class)
class FileUtilsTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun aShortNamedFileIsCopiedIntoTheFilesDirectory() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val picked = folder.newFile("ab.wav").apply { writeText("audio") }

        // Uri.fromFile gives a file-scheme Uri, the kind a picker can hand to the app.
        val copy = Uri.fromFile(picked).createFileInFilesDirectory(context)

        // Both facts are compared as one pair, so a failure shows the directory and the content
        // together.
        assertEquals(context.filesDir to "audio", copy.parentFile to copy.readText())
    }
}
