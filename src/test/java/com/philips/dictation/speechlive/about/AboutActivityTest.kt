/*
 * Signs in, opens the dictation list, then its settings and the about entry, and checks the
 * version text shown there. Tapping contact support must start a chooser that wraps a multi-send
 * e-mail. That e-mail goes to the support address, carries the version in its subject and has a
 * single stream, a content URI of the app's provider. The test maps that URI back to a file under
 * the app's cache or files folder and opens it as a zip with at least one entry.
 */
package com.philips.dictation.speechlive.about

import android.content.Intent
import android.net.Uri
import com.philips.dictation.speechlive.AppUnderTest
import com.philips.dictation.speechlive.AppUnderTest.app
import com.philips.dictation.speechlive.AppUnderTest.awaitStartedActivity
import com.philips.dictation.speechlive.R
import java.io.File
import java.util.zip.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.Account

/** The about screen as the settings list opens it. */
@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {

    @Test
    fun showsTheVersionAndOpensTheSupportEmailWithTheLogArchive() {
        val list = AppUnderTest.openDictationList(Account("aboutactivitytest@example.com", "secret", subscriptionState = "active")).get()
        // openSetting finds the entry by the about_title text, so changing that string changes
        // which row is tapped.
        val about = AppUnderTest.openSetting<AboutActivity>(AppUnderTest.openSettings(list).get(), app.getString(R.string.about_title))
        assertEquals("Version 2.0.6.178", about.binding.version.text.toString())

        about.binding.contactSupport.performClick()
        val chooser = awaitStartedActivity()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.action)
        assertEquals(listOf(app.getString(R.string.support_email_address)), email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT)!!.contains("2.0.6.178"))
        @Suppress("DEPRECATION")
        val archive = email.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.single()
        assertEquals("com.philips.dictation.speechlive.provider", archive.authority)
        // The provider shares the app's files and cache folders under their names.
        val file = File(if (archive.pathSegments[0] == "cache") app.cacheDir else app.filesDir, archive.pathSegments.drop(1).joinToString("/"))
        // ZipFile throws if the file is missing or is not a zip, which fails the test before the
        // entry count is checked.
        ZipFile(file).use { assertTrue(it.size() > 0) }
    }

    companion object {
        /**
         * Only reads AppUnderTest.server, so whatever its first access sets up happens before any
         * test of the class runs.
         */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            AppUnderTest.server
        }
    }
}
