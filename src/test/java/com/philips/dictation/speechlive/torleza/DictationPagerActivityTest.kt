/*
 * Signs in a server account, adds dictations on the server, and opens DictationPagerActivity with
 * the intent that the sign-in returns. The first test reads each group tab's row titles through
 * titlesOn, which polls until the expected number of rows has loaded. It then adds a dictation and
 * triggers a refresh on the SENT page. The second test stops the lifecycle before any idle, checks
 * the speech-to-text button before and after the server's answers, then taps it and checks the
 * message and that no screen starts.
 */
package com.philips.dictation.speechlive.torleza

import android.view.View
import android.widget.TextView
import com.philips.dictation.speechlive.AppUnderTest
import com.philips.dictation.speechlive.AppUnderTest.dialogText
import com.philips.dictation.speechlive.AppUnderTest.idleUntil
import com.philips.dictation.speechlive.AppUnderTest.page
import com.philips.dictation.speechlive.AppUnderTest.rowsOf
import com.philips.dictation.speechlive.AppUnderTest.server
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.speechtotext.SpeechToTextActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.Account
import stubs.server.addDictation
import torleza.entity.DictationGroup
import torleza.entity.DictationState

/**
 * The dictation list as the signed-in app opens it: the dictations the server holds, each in the
 * tab of its group, and a pull to refresh that brings in one added since; its new speech-to-text
 * button waits for the account's rights.
 */
@RunWith(RobolectricTestRunner::class)
class DictationPagerActivityTest {

    @Test
    fun listShowsTheServersDictationsInTheirGroupsAndRefreshShowsANewOne() {
        val email = "dora@example.com"
        val started = AppUnderTest.signIn(Account(email, "secret", subscriptionState = "active"))
        // Pending and finished states are expected in different tabs, SENT and FINISHED, as the
        // map below shows.
        server.addDictation(email, "Letter to Smith", DictationState.TRANSCRIPTION_PENDING.id)
        server.addDictation(email, "Report on Jones", DictationState.TRANSCRIPTION_FINISHED.id)
        // This one is also finished, but with archived = true it is expected in ARCHIVE, not in
        // FINISHED.
        server.addDictation(email, "Old memo", DictationState.TRANSCRIPTION_FINISHED.id, archived = true)

        val pager = Robolectric.buildActivity(DictationPagerActivity::class.java, started).setup().get()
        val expected = mapOf(
            DictationGroup.SENT to listOf("Letter to Smith"),
            DictationGroup.FINISHED to listOf("Report on Jones"),
            DictationGroup.ARCHIVE to listOf("Old memo"),
        )
        // The group's name is the assertion message, so a failure tells which tab differs.
        expected.forEach { (group, titles) ->
            assertEquals(group.name, titles, titlesOn(pager, group, titles.size))
        }

        server.addDictation(email, "Note for Brown", DictationState.TRANSCRIPTION_PENDING.id)
        // Calls the page's refresh callback directly, in place of a swipe gesture.
        pager.page(DictationGroup.SENT).onRefresh()
        // The newer dictation is expected first. Waiting for two rows keeps the read from stopping
        // at the old list of one.
        assertEquals(listOf("Note for Brown", "Letter to Smith"), titlesOn(pager, DictationGroup.SENT, 2))
    }

    @Test
    fun anAccountWithoutSpeechRecognitionMinutesIsRefusedASessionFromTheFirstFrameOn() {
        val started = AppUnderTest.signIn(Account("nora@example.com", "secret", subscriptionState = "active"))
        // Resumed and not yet idle: nothing the list asks of the server has come back.
        val screen = Robolectric.buildActivity(DictationPagerActivity::class.java, started).create().start().postCreate(null).resume()
        val list = screen.get()
        val button = list.binding.fabSpeechRecognition
        // No tap can reach it until the list knows the account's actions and minutes.
        assertEquals(View.GONE, button.visibility)
        screen.visible()
        // Showing is not enough on its own: the button must also be enabled before a tap counts.
        assertTrue(idleUntil { button.visibility == View.VISIBLE && button.isEnabled })
        // Once it shows, a tap brings the trial minutes message and opens no screen.
        button.performClick()
        assertTrue(idleUntil { dialogText().contains(list.getString(R.string.trial_minutes_ended_warning)) })
        // generateSequence stops at the first null, so this drains every start recorded so far.
        // The sequence is lazy and only runs inside none().
        val opened = generateSequence { shadowOf(AppUnderTest.app).nextStartedActivity }.map { it.component?.className }
        assertTrue(opened.none { it == SpeechToTextActivity::class.java.name })
    }

    /** The dictation titles the group's list shows, once it shows [count] of them. */
    private fun titlesOn(pager: DictationPagerActivity, group: DictationGroup, count: Int): List<String> {
        // Kept outside the lambda so the last read is returned even if idleUntil gives up, and the
        // assertion then shows what the list held.
        var titles = emptyList<String>()
        idleUntil {
            titles = pager.rowsOf(group).map { it.findViewById<TextView>(R.id.tv_title).text.toString() }
            titles.size >= count
        }
        return titles
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Reading the property initialises the server before any test of the class runs.
            server
        }
    }
}
