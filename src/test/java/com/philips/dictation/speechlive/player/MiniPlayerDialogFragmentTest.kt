package com.philips.dictation.speechlive.player

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.philips.dictation.speechlive.AppUnderTest
import com.philips.dictation.speechlive.AppUnderTest.findRecycler
import com.philips.dictation.speechlive.AppUnderTest.idleUntil
import com.philips.dictation.speechlive.AppUnderTest.server
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.torleza.DictationAdapter
import com.philips.dictation.speechlive.torleza.DictationFragment
import com.philips.dictation.speechlive.torleza.DictationPagerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioTrack
import stubs.server.Account
import stubs.server.addDictation
import torleza.entity.DictationGroup
import torleza.entity.DictationState

/**
 * An uploaded dictation opened from the list: it is downloaded from the stand-in and plays in the
 * mini player. Robolectric's audio track takes samples as fast as they come, so the second of
 * audio plays through within a few steps of the clock.
 */
@RunWith(RobolectricTestRunner::class)
class MiniPlayerDialogFragmentTest {

    @Test
    fun openingAnUploadedDictationDownloadsAndPlaysIt() {
        val email = "miniplayertest@example.com"
        val started = AppUnderTest.signIn(Account(email, "secret", subscriptionState = "active"))
        val audio = server.addDictation(email, "Discharge letter", DictationState.TRANSCRIPTION_FINISHED.id).audio!!.bytes
        val pager = Robolectric.buildActivity(DictationPagerActivity::class.java, started).setup().get()
        pager.findViewById<ViewPager2>(R.id.dictation_viewpager).currentItem = DictationGroup.FINISHED.ordinal - 1
        var row: View? = null
        assertTrue("row shown", idleUntil {
            val page = pager.supportFragmentManager.fragments.filterIsInstance<DictationFragment>()
                .first { it.requireArguments().getString("dictation_group") == DictationGroup.FINISHED.name }
            val list = findRecycler(page.requireView())!!
            list.measure(1080, 1920)
            list.layout(0, 0, 1080, 1920)
            row = (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { list.getChildViewHolder(it) is DictationAdapter.DictationViewHolder }
            row != null
        })

        row!!.performClick()
        val player = pager.findViewById<View>(R.id.mini_player_fragment)
        val playPause = player.findViewById<View>(R.id.img_play_pause)
        val seekBar = player.findViewById<SeekBar>(R.id.seek_bar)
        assertTrue("player ready", idleUntil { player.visibility == View.VISIBLE && playPause.isEnabled })
        assertEquals(1000, seekBar.max)

        var played = 0
        ShadowAudioTrack.addAudioDataListener { _, bytes, _ -> played += bytes.size }
        var playing = false
        playPause.performClick()
        // Playing shows the pause button, enabled; at the end the play button comes back
        assertTrue("played through", idleUntil {
            playing = playing || (playPause.isSelected && playPause.isEnabled)
            playing && !playPause.isSelected && playPause.isEnabled
        })
        assertEquals(audio.size - 44, played)
        assertEquals(seekBar.max, seekBar.progress)
        assertEquals("00:01", player.findViewById<TextView>(R.id.tv_current_time).text.toString())
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            server
        }
    }
}
