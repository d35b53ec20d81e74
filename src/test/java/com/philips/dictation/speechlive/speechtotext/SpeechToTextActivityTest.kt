/*
 * Runs speech-to-text dictations end to end. A signed-in list opens the speech-to-text screen,
 * Robolectric's audio record feeds it a generated tone, and the server recognises, stores and
 * answers. The helpers wait until the list's speech-to-text button is enabled, click it, build the
 * screen from the started intent, and wait for the presenter's startup jobs to finish. Every
 * controller they create goes into screens. After each case, closeScreens tears these down
 * together with the audio source and the server's voice commands, so no case leaks state into the
 * next.
 */
package com.philips.dictation.speechlive.speechtotext

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.android.material.chip.Chip
import com.philips.dictation.speechlive.AppUnderTest
import com.philips.dictation.speechlive.AppUnderTest.awaitStartedActivity
import com.philips.dictation.speechlive.AppUnderTest.dialogText
import com.philips.dictation.speechlive.AppUnderTest.idleUntil
import com.philips.dictation.speechlive.AppUnderTest.texts
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.databinding.FragmentCustomVoiceCommandsBinding
import com.philips.dictation.speechlive.settings.VocabularyFragment
import com.philips.dictation.speechlive.speechtotext.voicecommands.VoiceCommandsFragment
import com.philips.dictation.speechlive.speechtotext.voicecommands.customvoicecommands.AddOrUpdateCustomVoiceCommandFragment
import com.philips.dictation.speechlive.speechtotext.voicecommands.customvoicecommands.CustomVoiceCommandsFragment
import com.philips.dictation.speechlive.torleza.DictationPagerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import stubs.server.Account
import stubs.server.StoredDictation
import stubs.server.VoiceCommands
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job

/**
 * A speech-to-text dictation through the app as joined: the dictation list's speech-to-text button
 * creates it, the screen records from Robolectric's microphone, the stand-in hub recognises the audio.
 */
@RunWith(RobolectricTestRunner::class)
class SpeechToTextActivityTest {

    private val app = AppUnderTest.app
    /**
     * A getter, so the server is read from AppUnderTest on every use rather than once when the
     * instance is built.
     */
    private val server get() = AppUnderTest.server

    private val screens = mutableListOf<ActivityController<*>>()

    /** Ends what the test started, as closing the screens would: the session and the list's work. */
    @After
    fun closeScreens() {
        // Reversed, so the speech-to-text screen is destroyed before the list under it.
        screens.reversed().forEach { it.pause().stop().destroy() }
        // Stops the generated voice from feeding later cases.
        ShadowAudioRecord.clearSource()
        server.speechToText.setVoiceCommands(LANGUAGE, null)
        // Lets the work posted by destroying the screens run before the next case starts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun liveSessionShowsTheRecognizedTextWritesTheTranscriptAndSendsTheDictation() {
        val email = "stt-live@example.com"
        val stt = openNewSpeechRecognition(email)
        // The source is set before recording starts, so the first read already gets the tone.
        ShadowAudioRecord.setSource(voice)

        stt.binding.imgStartStopRec.performClick()
        assertTrue(idleUntil { stt.binding.speechTextOutput.text.toString().startsWith("the quick") })
        stt.binding.imgStartStopRec.performClick()
        // The second click stops recording; the text is read only once the progress view is hidden
        // again.
        assertTrue(idleUntil { stt.binding.progressView.root.visibility != View.VISIBLE })
        val shown = stt.binding.speechTextOutput.text.toString()

        stt.binding.iconFinish.performClick()
        // Finishing queues the dictation, and the wait ends once the server holds one of this
        // account's dictations in that state.
        assertTrue(idleUntil { server.dictationsOf(email).any { it.state == TRANSCRIPTION_FINISHED } })
        val sent = server.dictationsOf(email).single()
        // The stored transcription file, read as a string, must equal the text the screen showed.
        assertEquals(shown, String(sent.files.single { it.category == StoredDictation.TRANSCRIPTION }.bytes))
        assertTrue(sent.audio!!.bytes.size > 16000)
        // The screen closes 100 ms after the dictation is queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(idleUntil { stt.isFinishing })
    }

    @Test
    fun vocabularyWordsAreSavedAndReadBack() {
        val stt = openNewSpeechRecognition("stt-vocabulary@example.com")

        openVocabulary(stt).binding.apply {
            etVocabulary.setText("Zyrtec")
            btnAdd.performClick()
        }
        // Each attempt dismisses the sheet and opens a new one, so the chips come from words read
        // back, not from the sheet that added them.
        assertTrue(idleUntil { chips(openVocabulary(stt, reopen = true)) == listOf("Zyrtec") })
    }

    @Test
    fun customVoiceCommandIsAddedADuplicateRefusedAndItIsDeleted() {
        val email = "stt-custom-commands@example.com"
        // Sets the language's voice commands on the server so the categories list has content;
        // closeScreens clears them again.
        server.speechToText.setVoiceCommands(LANGUAGE, VoiceCommands("Voice commands", "Spacing", "Punctuation", "Signs",
            listOf("new line"), mapOf("." to listOf("period")), mapOf("%" to listOf("percent"))))
        val stt = openNewSpeechRecognition(email)
        stt.binding.iconVoiceCommand.performClick()
        val categories = fragment<VoiceCommandsFragment>(stt, "voice_commands_fragment").binding.rvVoiceCommands
        // The first category, of an empty title, is the custom commands.
        assertTrue(idleUntil { rows(categories).isNotEmpty() })
        rows(categories).first().performClick()
        val list = fragment<CustomVoiceCommandsFragment>(stt, "custom_voice_commands_fragment").binding
        // Asks the server on every call, so each check sees the account's current custom commands.
        val stored = { server.speechToText.customCommandsOf(server.accountState(email)!!.account.id) }

        addCommand(stt, list, "sign off")
        // Empty text views are dropped, leaving the command and its replacement as the row's only
        // texts.
        assertTrue(idleUntil { rows(list.rvCustomCommands).map { row -> texts(row).filter { it.isNotEmpty() } } == listOf(listOf("sign off", "Kind regards")) })
        assertEquals(listOf("sign off"), stored())

        // Differs from the saved command only in letter case, and must still be refused as a
        // duplicate.
        val editor = addCommand(stt, list, "Sign Off")
        assertTrue(idleUntil { dialogText().contains(app.getString(R.string.custom_voice_command_exists)) })
        assertEquals(listOf("sign off"), stored())
        // The warning and the editor are both closed before the row is opened again.
        ShadowDialog.getLatestDialog().dismiss()
        editor.dismiss()

        shadowOf(Looper.getMainLooper()).idle()
        // Tapping the only row opens the editor for that command, under the same tag that adding
        // uses.
        rows(list.rvCustomCommands).single().performClick()
        fragment<AddOrUpdateCustomVoiceCommandFragment>(stt, EDITOR).binding.ivDelete.performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        assertTrue(idleUntil { list.emptyMessage.visibility == View.VISIBLE })
        assertEquals(emptyList<String>(), stored())
    }

    /** Opens the custom command editor from [list] and saves [command] with a replacement; returns the editor. */
    private fun addCommand(stt: SpeechToTextActivity, list: FragmentCustomVoiceCommandsBinding, command: String): AddOrUpdateCustomVoiceCommandFragment {
        // Waits for the list to finish loading before the add button is used.
        assertTrue(idleUntil { list.progressView.root.visibility != View.VISIBLE })
        list.fabAddCommand.performClick()
        // The editor must have a view before its fields can be filled; it is returned so the
        // duplicate case can dismiss it.
        return fragment<AddOrUpdateCustomVoiceCommandFragment>(stt, EDITOR).apply {
            binding.etCommand.setText(command)
            binding.etReplacement.setText("Kind regards")
            binding.ivSave.performClick()
        }
    }

    /** The sheet [tag] that [stt] shows, once its view is made. */
    private inline fun <reified T : Fragment> fragment(stt: SpeechToTextActivity, tag: String): T {
        var found: T? = null
        // The tag serves as the assertion message, so a failed wait names the sheet; as? gives
        // null for a fragment of another type, which keeps the wait going.
        assertTrue(tag, idleUntil { (stt.supportFragmentManager.findFragmentByTag(tag) as? T)?.takeIf { it.view != null }?.also { found = it } != null })
        return found!!
    }

    /** The rows [list] shows, laid out as on a phone screen. */
    private fun rows(list: RecyclerView): List<View> {
        // A RecyclerView has no children until it is measured and laid out.
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun openVocabulary(stt: SpeechToTextActivity, reopen: Boolean = false): VocabularyFragment {
        // Dismissing the old sheet first makes the click below create a new instance that loads
        // its words again.
        if (reopen) (stt.supportFragmentManager.findFragmentByTag("vocabulary_fragment") as VocabularyFragment).dismiss()
        stt.binding.iconVocabulary.performClick()
        // Runs the fragment transaction the click posted, so the sheet can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle()
        return stt.supportFragmentManager.findFragmentByTag("vocabulary_fragment") as VocabularyFragment
    }

    /**
     * Takes every child of the chip group to be a Chip, in the order shown.
     */
    private fun chips(vocabulary: VocabularyFragment): List<String> =
        vocabulary.binding.chipGroup.let { group -> (0 until group.childCount).map { (group.getChildAt(it) as Chip).text.toString() } }

    /**
     * Signs [email] in and opens the dictation list it lands on, once the list knows the actions it
     * offers: the list turns its buttons off when it goes to the back and on again once it knows them.
     */
    private fun openDictationList(email: String, minutes: Double): DictationPagerActivity {
        val list = AppUnderTest.openDictationList(Account(email, "secret", subscriptionState = "active", speechRecognitionMinutes = minutes))
            .also { screens += it }.pause().resume().get()
        // The list enables this button only after the resume, once it knows its actions.
        assertTrue(idleUntil { list.binding.fabSpeechRecognition.isEnabled })
        return list
    }

    /** The dictation list's speech-to-text button creates the dictation and opens its screen; returns that screen. */
    private fun openNewSpeechRecognition(email: String): SpeechToTextActivity {
        openDictationList(email, 10.0).binding.fabSpeechRecognition.performClick()
        val intent = awaitStartedActivity()
        assertEquals(SpeechToTextActivity::class.java.name, intent.component!!.className)
        // Recorded in screens before setup, so closeScreens destroys it.
        val stt = Robolectric.buildActivity(SpeechToTextActivity::class.java, intent).also { screens += it }.setup().get()
        // The screen is ready once its presenter's start (the dictation, then the languages) is done
        val presenter = stt.viewModel.presenter as CoroutineScope
        // The presenter is cast to CoroutineScope to reach its job; the screen is ready when no
        // child job is active and the progress view is hidden.
        assertTrue(idleUntil { presenter.coroutineContext.job.children.none { it.isActive } && stt.binding.progressView.root.visibility != View.VISIBLE })
        return stt
    }

    companion object {
        private const val TRANSCRIPTION_FINISHED = 5
        /**
         * Tag of the custom command editor, used both when adding and when editing.
         */
        private const val EDITOR = "add_or_update_voice_command_fragment"
        private const val LANGUAGE = "en-US"

        /** A loud 400 Hz square wave at 16 kHz, 16-bit, delivered in real time. */
        private val voice = object : ShadowAudioRecord.AudioRecordSource {
            // Counts samples across reads, so the wave keeps its phase from one buffer to the
            // next.
            private var sample = 0L
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                // At 16000 samples of 2 bytes each, 32000 bytes last one second, so 3200 bytes
                // sleep 100 ms.
                Thread.sleep(sizeInBytes * 1000L / 32000)
                for (i in 0 until sizeInBytes / 2) {
                    // The sign flips every 20 samples, so one cycle takes 40 samples, and 16000 /
                    // 40 gives 400 Hz.
                    val value = if ((sample++ / 20) % 2 == 0L) 8000 else -8000
                    // Little-endian: the low byte goes first, so 8000 is written as 0x40 and then
                    // 0x1F.
                    audioData[offsetInBytes + 2 * i] = value.toByte()
                    audioData[offsetInBytes + 2 * i + 1] = (value shr 8).toByte()
                }
                // Only whole samples are reported as read: a request for 3201 bytes returns 3200.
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
