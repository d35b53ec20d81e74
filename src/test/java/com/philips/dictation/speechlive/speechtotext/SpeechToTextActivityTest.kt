package com.philips.dictation.speechlive.speechtotext

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import com.philips.dictation.speechlive.AppUnderTest
import com.philips.dictation.speechlive.AppUnderTest.awaitStartedActivity
import com.philips.dictation.speechlive.AppUnderTest.idleUntil
import com.philips.dictation.speechlive.AppUnderTest.openLoginScreen
import com.philips.dictation.speechlive.AppUnderTest.signIn
import com.philips.dictation.speechlive.SpeechLiveApp
import com.google.android.material.chip.Chip
import com.philips.dictation.speechlive.login.LoginActivity
import com.philips.dictation.speechlive.settings.VocabularyFragment
import com.philips.dictation.speechlive.util.services.RecordingService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import stubs.server.Account
import stubs.server.StoredDictation
import torleza.TorleZaContract
import torleza.entity.Dictation
import java.lang.reflect.Proxy
import java.time.Duration

/**
 * A speech-to-text dictation through the app as joined: the dictation list's presenter creates it,
 * the screen records from Robolectric's microphone, the stand-in hub recognises the audio.
 */
@RunWith(RobolectricTestRunner::class)
class SpeechToTextActivityTest {

    private val app = AppUnderTest.app
    private val server get() = AppUnderTest.server
    private lateinit var signedIn: LoginActivity

    private val screens = mutableListOf<ActivityController<SpeechToTextActivity>>()
    private var list: TorleZaContract.Presenter? = null

    /** Ends what the test started, as closing the screens would: the session and the list's work. */
    @After
    fun closeScreens() {
        screens.forEach { it.pause().stop().destroy() }
        list?.detachView()
        ShadowAudioRecord.clearSource()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun liveSessionShowsTheRecognizedTextWritesTheTranscriptAndSendsTheDictation() {
        val account = signInWithMinutes("stt-live@example.com", 10.0)
        val stt = openNewSpeechRecognition()
        ShadowAudioRecord.setSource(voice)

        stt.binding.imgStartStopRec.performClick()
        assertTrue(idleUntil { stt.binding.speechTextOutput.text.toString().startsWith("the quick") })
        stt.binding.imgStartStopRec.performClick()
        assertTrue(idleUntil { stt.binding.progressView.root.visibility != View.VISIBLE })
        val shown = stt.binding.speechTextOutput.text.toString()

        stt.binding.iconFinish.performClick()
        assertTrue(idleUntil { server.dictationsOf(account.email).any { it.state == TRANSCRIPTION_FINISHED } })
        val sent = server.dictationsOf(account.email).single()
        assertEquals(shown, String(sent.files.single { it.category == StoredDictation.TRANSCRIPTION }.bytes))
        assertTrue(sent.audio!!.bytes.size > 16000)
        // The screen closes 100 ms after the dictation is queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(idleUntil { stt.isFinishing })
    }

    @Test
    fun vocabularyWordsAreSavedAndReadBack() {
        signInWithMinutes("stt-vocabulary@example.com", 10.0)
        val stt = openNewSpeechRecognition()
        assertTrue(idleUntil { stt.binding.progressView.root.visibility != View.VISIBLE })

        openVocabulary(stt).binding.apply {
            etVocabulary.setText("Zyrtec")
            btnAdd.performClick()
        }
        assertTrue(idleUntil { chips(openVocabulary(stt, reopen = true)) == listOf("Zyrtec") })
    }

    @Test
    fun withNoSpeechRecognitionMinutesLeftNoSessionOpens() {
        signInWithMinutes("stt-no-minutes@example.com", 0.0)
        val calls = listCalls()
        list!!.onNewSpeechRecognitionClick()
        assertTrue(calls.toString(), idleUntil { "showTrialMinutesEndedError" in calls })
        assertFalse("showSpeechToTextRecorder" in calls)
    }

    private fun openVocabulary(stt: SpeechToTextActivity, reopen: Boolean = false): VocabularyFragment {
        if (reopen) (stt.supportFragmentManager.findFragmentByTag("vocabulary_fragment") as VocabularyFragment).dismiss()
        stt.binding.iconVocabulary.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return stt.supportFragmentManager.findFragmentByTag("vocabulary_fragment") as VocabularyFragment
    }

    private fun chips(vocabulary: VocabularyFragment): List<String> =
        vocabulary.binding.chipGroup.let { group -> (0 until group.childCount).map { (group.getChildAt(it) as Chip).text.toString() } }

    private fun signInWithMinutes(email: String, minutes: Double): Account {
        val account = Account(email, "secret", subscriptionState = "active", speechRecognitionMinutes = minutes)
        server.addAccount(account)
        signedIn = openLoginScreen()
        signIn(signedIn, email, "secret")
        awaitStartedActivity()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.FOREGROUND_SERVICE_MICROPHONE)
        // Android creates the recording service and hands its binder to whoever binds it.
        val service = Intent(app, RecordingService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(service.component,
            Robolectric.buildService(RecordingService::class.java, service).create().get().onBind(service))
        return account
    }

    /**
     * The dictation list's presenter, as the list screen holds it, creates the speech-to-text
     * dictation and names the screen to open; returns that screen.
     */
    private fun openNewSpeechRecognition(): SpeechToTextActivity {
        val calls = listCalls()
        list!!.onNewSpeechRecognitionClick()
        assertTrue(calls.toString(), idleUntil { opened != null })
        SpeechToTextActivity.start(signedIn, opened!!)
        val intent = awaitStartedActivity()
        assertEquals(SpeechToTextActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SpeechToTextActivity::class.java, intent).also { screens += it }.setup().get()
    }

    private var opened: Dictation? = null

    /** Attaches the dictation list's presenter to a view that notes what it is told; returns those calls. */
    private fun listCalls(): List<String> {
        val calls = mutableListOf<String>()
        val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(TorleZaContract.View::class.java)) { _, method, args ->
            calls += method.name
            if (method.name == "showSpeechToTextRecorder") opened = args[0] as Dictation
            null
        } as TorleZaContract.View
        list = SpeechLiveApp.componentRegistry.torleZaPresenter().apply {
            attachView(view)
            onFocus()
        }
        assertTrue(idleUntil { "showAvailableNewItemActions" in calls })
        return calls
    }

    companion object {
        private const val TRANSCRIPTION_FINISHED = 5

        /** A loud 400 Hz square wave at 16 kHz, 16-bit, delivered in real time. */
        private val voice = object : ShadowAudioRecord.AudioRecordSource {
            private var sample = 0L
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(sizeInBytes * 1000L / 32000)
                for (i in 0 until sizeInBytes / 2) {
                    val value = if ((sample++ / 20) % 2 == 0L) 8000 else -8000
                    audioData[offsetInBytes + 2 * i] = value.toByte()
                    audioData[offsetInBytes + 2 * i + 1] = (value shr 8).toByte()
                }
                return sizeInBytes - sizeInBytes % 2
            }
        }

        @BeforeClass
        @JvmStatic
        fun startServer() {
            AppUnderTest.server
        }
    }
}
