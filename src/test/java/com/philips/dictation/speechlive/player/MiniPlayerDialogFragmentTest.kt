/*
 * Signs in, stores one transcribed dictation with a transcript on AppUnderTest.server, and opens
 * the list screen from the sign-in's intent. The test waits for the finished group's first row and
 * for no load to show, then taps the row. It waits for the mini player to be visible, with an
 * enabled play button and a set seek bar maximum, and then plays. It counts the bytes
 * Robolectric's audio track receives until they match the audio minus its header. Finally it opens
 * the transcript and reads the data that the HTML preview loaded. Every step uses idleUntil, so
 * the main looper runs the app's work in between.
 */
package com.philips.dictation.speechlive.player

import android.view.View
import android.webkit.WebView
import android.widget.SeekBar
import com.philips.dictation.speechlive.AppUnderTest
import com.philips.dictation.speechlive.AppUnderTest.idleUntil
import com.philips.dictation.speechlive.AppUnderTest.page
import com.philips.dictation.speechlive.AppUnderTest.rowsOf
import com.philips.dictation.speechlive.AppUnderTest.server
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.torleza.DictationPagerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack
import java.util.concurrent.atomic.AtomicInteger
import stubs.server.Account
import stubs.server.addDictation
import torleza.entity.DictationGroup
import torleza.entity.DictationState

/**
 * An uploaded dictation opened from the list: it is downloaded from the stand-in, plays in the
 * mini player and opens its transcript. Robolectric's audio track takes samples as fast as they
 * come, so the second of audio plays through within a step of the clock, too fast to see the pause
 * button in between or the position move (the bar shows where the player's last progress tick saw
 * it).
 */
@RunWith(RobolectricTestRunner::class)
class MiniPlayerDialogFragmentTest {

    @Test
    fun openingAnUploadedDictationDownloadsAndPlaysItAndOpensItsTranscript() {
        val email = "miniplayertest@example.com"
        val started = AppUnderTest.signIn(Account(email, "secret", subscriptionState = "active"))
        val audio = server.addDictation(email, "Discharge letter", DictationState.TRANSCRIPTION_FINISHED.id, transcript = "Patient discharged home.").audio!!.bytes
        val pager = Robolectric.buildActivity(DictationPagerActivity::class.java, started).setup().get()
        // A var captured by the idleUntil lambda, so the last row found is kept for the click.
        var row: View? = null
        assertTrue("row shown", idleUntil {
            row = pager.rowsOf(DictationGroup.FINISHED).firstOrNull()
            // The list ignores taps on its rows while it shows a load
            row != null && !AppUnderTest.isLoading(pager.page(DictationGroup.FINISHED))
        })

        row!!.performClick()
        val player = pager.findViewById<View>(R.id.mini_player_fragment)
        val playPause = player.findViewById<View>(R.id.img_play_pause)
        val seekBar = player.findViewById<SeekBar>(R.id.seek_bar)
        // Ready once the player has the audio's length (its play button may read enabled before)
        assertTrue("player ready", idleUntil { player.visibility == View.VISIBLE && playPause.isEnabled && seekBar.max > 0 })
        // The audio is one second long, so a maximum of 1000 means the bar counts in milliseconds.
        assertEquals(1000, seekBar.max)

        val played = AtomicInteger()
        // Registered before the play click so that no written sample is missed; AtomicInteger
        // because the listener may run off the test thread.
        ShadowAudioTrack.addAudioDataListener { _, bytes, _ -> played.addAndGet(bytes.size) }
        playPause.performClick()
        // The dictation's samples reach the audio output, and at their end the play button is back
        val done = idleUntil { played.get() == audio.size - 44 && !playPause.isSelected && playPause.isEnabled }
        assertTrue("played ${played.get()} of ${audio.size - 44} bytes, pause shown ${playPause.isSelected}", done)

        val transcript = player.findViewById<View>(R.id.ivTranscriptFile)
        // The button takes taps once the transcript is ready
        assertTrue("transcript button shown", idleUntil { transcript.isShown && transcript.hasOnClickListeners() })
        transcript.performClick()
        var preview: WebView? = null
        assertTrue("transcript shown", idleUntil {
            // Looked up by tag on every pass, because the preview fragment is added only after the
            // tap has been handled.
            preview = pager.supportFragmentManager.findFragmentByTag("html_preview_fragment")?.view?.findViewById(R.id.webView)
            preview != null
        })
        // Reads what was handed to loadDataWithBaseURL, which Robolectric's WebView records
        // instead of rendering.
        assertEquals("Patient discharged home.", shadowOf(preview!!).lastLoadDataWithBaseURL.data)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            server
        }
    }
}
