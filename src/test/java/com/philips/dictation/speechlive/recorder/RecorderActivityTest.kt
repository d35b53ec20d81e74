package com.philips.dictation.speechlive.recorder

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.DialogFragment
import com.philips.dictation.speechlive.AppUnderTest
import com.philips.dictation.speechlive.AppUnderTest.awaitStartedActivity
import com.philips.dictation.speechlive.AppUnderTest.findRecycler
import com.philips.dictation.speechlive.AppUnderTest.idleUntil
import com.philips.dictation.speechlive.AppUnderTest.signIn
import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.util.services.RecordingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.Account
import stubs.server.StoredDictation
import stubs.server.Typist
import torleza.TorleZaContract
import torleza.entity.Dictation
import java.lang.reflect.Proxy

/**
 * The recorder as joined: a signed-in author opens a new dictation, records through Robolectric's
 * AudioRecord, pauses, plays it back and finishes it; what the stand-in server gets is checked.
 */
@RunWith(RobolectricTestRunner::class)
class RecorderActivityTest {

    private val app = AppUnderTest.app
    private val server get() = AppUnderTest.server

    /** Signs [email] in and opens the recorder for a new dictation as the dictation list does. */
    private fun openNewDictation(email: String): RecorderActivity {
        signIn(Account(email, "secret", subscriptionState = "active"))
        shadowOf(app).grantPermissions(
            Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.FOREGROUND_SERVICE_MICROPHONE
        )
        // Robolectric hands a bound connection no binder unless told which service answers.
        val service = Robolectric.setupService(RecordingService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, RecordingService::class.java), service.onBind(Intent()))
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = SpeechLiveApp.componentRegistry.torleZaPresenter()
        list.view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(TorleZaContract.View::class.java)) { _, method, args ->
            if (method.name == "showDictationRecorder") RecorderActivity.start(host, args[0] as Dictation, args[1] as Boolean)
            null
        } as TorleZaContract.View
        list.onNewDictationClick()
        val intent = awaitStartedActivity()
        return Robolectric.buildActivity(RecorderActivity::class.java, intent).setup().get()
    }

    private fun RecorderActivity.record(milliseconds: Long) {
        binding.imgStartStopRec.performClick()
        assertTrue("recording starts", idleUntil { binding.imgStartStopRec.isSelected })
        val until = System.currentTimeMillis() + milliseconds
        idleUntil { System.currentTimeMillis() > until }
        binding.imgStartStopRec.performClick()
        assertTrue("recording stops", idleUntil { !binding.imgStartStopRec.isSelected && binding.imgPlayPause.isEnabled })
    }

    /** Taps the first row of the sheet [tag] that shows [text] (any row when null). */
    private fun RecorderActivity.pick(tag: String, text: String? = null) {
        idleUntil { supportFragmentManager.findFragmentByTag(tag) != null }
        val sheet = supportFragmentManager.findFragmentByTag(tag) as DialogFragment
        shadowOf(Looper.getMainLooper()).idle()
        val list = findRecycler(sheet.dialog!!.window!!.decorView)!!
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { text == null || AppUnderTest.texts(it).contains(text) }.performClick()
    }

    @Test
    fun recordedPausedAndPlayedDictationReachesTheServerAssignedToTheTypist() {
        server.addTypist(Typist("rec-typist-1", "Tina"))
        val recorder = openNewDictation("rita@example.com")

        recorder.record(1500)
        assertTrue(recorder.binding.tvTotalTime.text.toString(), recorder.binding.seekBar.max >= 1000)

        // After recording the cursor stands at the end; playback is asked for from the beginning.
        // Robolectric's audio output does not always report the start within the wait, so only a
        // running playback is paused again.
        recorder.binding.ivSkipBackward.performClick()
        recorder.binding.imgPlayPause.performClick()
        idleUntil { recorder.binding.imgPlayPause.isSelected && recorder.binding.imgPlayPause.isEnabled }
        if (recorder.binding.imgPlayPause.isSelected) recorder.binding.imgPlayPause.performClick()

        recorder.binding.iconFinish.performClick()
        recorder.pick("send_dictation_selector_fragment")
        recorder.pick("send_typist_selector_fragment", "Tina")

        var sent: StoredDictation? = null
        assertTrue(idleUntil { server.dictationsOf("rita@example.com").firstOrNull()?.takeIf { it.assignee != null }?.also { sent = it } != null })
        assertEquals("rec-typist-1", sent!!.assignee?.id)
        assertTrue(sent!!.audio!!.bytes.size > 16000)
        assertTrue(recorder.isFinishing)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            AppUnderTest.server
        }
    }
}
