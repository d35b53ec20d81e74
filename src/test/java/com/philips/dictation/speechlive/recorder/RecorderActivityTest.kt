package com.philips.dictation.speechlive.recorder

import android.content.Intent
import android.media.AudioRecord
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.getRecyclerView
import com.philips.dictation.speechlive.AppUnderTest
import com.philips.dictation.speechlive.AppUnderTest.dialogText
import com.philips.dictation.speechlive.AppUnderTest.findRecycler
import com.philips.dictation.speechlive.AppUnderTest.awaitRecorder
import com.philips.dictation.speechlive.AppUnderTest.awaitStartedActivity
import com.philips.dictation.speechlive.AppUnderTest.idleUntil
import com.philips.dictation.speechlive.AppUnderTest.isLoading
import com.philips.dictation.speechlive.AppUnderTest.openDictationList
import com.philips.dictation.speechlive.AppUnderTest.openNewDictation
import com.philips.dictation.speechlive.AppUnderTest.page
import com.philips.dictation.speechlive.AppUnderTest.rowsOf
import com.philips.dictation.speechlive.AppUnderTest.registryField
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.torleza.DictationPagerActivity
import com.philips.dictation.speechlive.util.audio.CheapSoundFile
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import stubs.server.Account
import stubs.server.StoredDictation
import stubs.server.Typist
import stubs.server.addDictation
import torleza.entity.DictationGroup
import torleza.entity.DictationState
import torleza.repository.DictationFilesRepository
import torleza.repository.DictationRepository
import torleza.repository.UploadQueueRepository

/**
 * The recorder as joined, opened from the dictation list: a signed-in author records through
 * Robolectric's AudioRecord, fed by [Microphone], pauses, plays back, overwrites, trims, sends,
 * shares by e-mail and deletes; what the list, the audio file, Android's share chooser and the
 * stand-in server then hold is checked. Trim and the overwrite-and-delete-rest mode show where their
 * feature flags are set on the stand-in, the e-mail control where its account may send e-mail.
 */
@RunWith(RobolectricTestRunner::class)
class RecorderActivityTest {

    private val app = AppUnderTest.app
    private val server get() = AppUnderTest.server

    /** The value of every sample the microphone hears from now on. */
    @Volatile
    private var level = 2500

    @Before
    fun plugInDevices() {
        val microphones = HashMap<AudioRecord, Microphone>()
        ShadowAudioRecord.setSourceProvider { record -> synchronized(microphones) { microphones.getOrPut(record) { Microphone(record) } } }
        DataSource.setFileDescriptorTransform { fd, _ -> wavLength(fd) }
    }

    @After
    fun unplugDevices() {
        ShadowAudioRecord.clearSource()
        DataSource.reset()
    }

    @After
    fun clearFlags() = server.clearFlags()

    /**
     * Robolectric's MediaMetadataRetriever knows the length of no file unless told, and the recorder
     * asks it for the length of the WAV file it records into (a length of 0 makes the next take
     * replace the audio). The file it opens is told the length that its header and size give, as a
     * device's media framework reads it.
     */
    private fun wavLength(fd: FileDescriptor): String {
        val file = FileInputStream(fd).channel
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        file.read(header, 0)
        val milliseconds = ((file.size() - 44) * 1000 / header.getInt(28)).toString()
        ShadowMediaMetadataRetriever.addMetadata("wav:$milliseconds", MediaMetadataRetriever.METADATA_KEY_DURATION, milliseconds)
        return "wav:$milliseconds"
    }

    /**
     * Robolectric's own source hands out buffers as fast as they are read, so a take's bytes had
     * nothing to do with its length in time, which the recorder composes by. This one hands out
     * [level] samples at the rate the AudioRecord was made for, from the first read on.
     */
    private inner class Microphone(private val record: AudioRecord) : ShadowAudioRecord.AudioRecordSource {
        private val startedAt = System.nanoTime()
        private var handedOut = 0L

        override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
            handedOut += sizeInBytes
            val due = startedAt + handedOut * 1_000_000_000L / (record.sampleRate * record.channelCount * 2)
            while (System.nanoTime() < due) Thread.sleep(1)
            for (i in offsetInBytes until offsetInBytes + sizeInBytes - 1 step 2) {
                audioData[i] = level.toByte()
                audioData[i + 1] = (level shr 8).toByte()
            }
            return sizeInBytes
        }
    }

    private fun openList(email: String): DictationPagerActivity =
        openDictationList(Account(email, "secret", subscriptionState = "active")).get()

    private fun RecorderActivity.record(milliseconds: Long) {
        binding.imgStartStopRec.performClick()
        assertTrue("recording starts", idleUntil { binding.imgStartStopRec.isSelected })
        val until = System.currentTimeMillis() + milliseconds
        idleUntil { System.currentTimeMillis() > until }
        binding.imgStartStopRec.performClick()
        assertTrue("recording stops", idleUntil { !binding.imgStartStopRec.isSelected && binding.imgPlayPause.isEnabled })
    }

    /** The dictation's audio as the recorder writes it: the WAV file it records into. */
    private fun RecorderActivity.audio(): CheapSoundFile = runBlocking {
        val stored = registryField<DictationFilesRepository>("dictationFilesRepository").getAudioFile(viewModel.dictation.value!!)
        CheapSoundFile.create(File(app.cacheDir, stored.name), null)!!
    }

    private fun CheapSoundFile.milliseconds() = numFrames * samplesPerFrame * 1000L / sampleRate

    /** Confirms the dialog that shows [message]. */
    private fun confirm(message: Int) {
        val shown = idleUntil { app.getString(message) in dialogText() }
        assertTrue(dialogText(), shown)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
    }

    /** Taps the first row of the sheet [tag] that shows [text] (any row when null). */
    private fun RecorderActivity.pick(tag: String, text: String? = null) {
        idleUntil { supportFragmentManager.findFragmentByTag(tag) != null }
        val sheet = supportFragmentManager.findFragmentByTag(tag) as DialogFragment
        shadowOf(Looper.getMainLooper()).idle()
        rows(findRecycler(sheet.dialog!!.window!!.decorView)!!).first { text == null || AppUnderTest.texts(it).contains(text) }.performClick()
    }

    /** A finger's tap, which a disabled view ignores (performClick would not). */
    private fun tap(view: View) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 1f, 1f, 0))
    }

    private fun rows(list: RecyclerView): List<View> {
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }


    @Test
    fun recordedPausedAndPlayedDictationReachesTheServerAssignedToTheTypistAndShowsInTheList() {
        // Tina is not the first typist, so the stand-in's auto-assignment would have picked another.
        server.addTypist(Typist("rec-typist-0", "Ulla"))
        server.addTypist(Typist("rec-typist-1", "Tina"))
        val list = openList("rita@example.com")
        val recorder = openNewDictation(list)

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

        // The send has ended once the upload queue is empty again: the assignment and the auto-assignment
        // after it are both answered.
        val queue = registryField<UploadQueueRepository>("uploadQueueRepository")
        var sent: StoredDictation? = null
        assertTrue(idleUntil {
            server.dictationsOf("rita@example.com").firstOrNull()?.takeIf { it.assignee != null }?.also { sent = it } != null &&
                runBlocking { queue.getAllDictationsInTheQueue().isEmpty() }
        })
        assertEquals("rec-typist-1", sent!!.assignee?.id)
        assertTrue(sent!!.audio!!.bytes.size > 32000)
        assertTrue(recorder.isFinishing)
        assertTrue(idleUntil { list.rowsOf(DictationGroup.SENT).size == 1 })
    }

    @Test
    fun overwriteReplacesTheAudioFromTheCursorWithoutLengtheningIt() {
        val recorder = openNewDictation(openList("recorder-overwrite@example.com"))
        recorder.record(2000)
        val before = recorder.audio()

        recorder.binding.ivSkipBackward.performClick()
        recorder.binding.iconOverwriteRoot.performClick()
        confirm(R.string.recorder_overwrite_mode_warning)
        assertTrue(idleUntil { recorder.binding.iconOverwriteRoot.isSelected })
        level = 10_000
        recorder.record(800)

        val after = recorder.audio()
        assertTrue("${before.milliseconds()} -> ${after.milliseconds()}", after.milliseconds() in before.milliseconds() - 300..before.milliseconds())
        // A frame is 64 ms: the 0.8 s take now opens the audio, the rest of the first take follows.
        val gains = after.frameGains.toList()
        assertEquals(gains.toString(), List(10) { 100 }, gains.take(10))
        assertEquals(gains.toString(), List(12) { 50 }, gains.takeLast(12))
    }

    @Test
    fun overwriteAndDeleteRestFromTheModeListDropsTheAudioAfterTheTake() {
        server.setFlag("isOverwriteDeleteRecordingModeEnabled", true)
        val recorder = openNewDictation(openList("recorder-delete-rest@example.com"))
        recorder.record(2000)

        recorder.binding.ivSkipBackward.performClick()
        recorder.binding.recorderModeTitle.performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val modes = (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView()
        AppUnderTest.row(modes, app.getString(R.string.recorder_mode_overwrite_and_delete_rest)).performClick()
        confirm(R.string.recorder_overwrite_mode_warning)
        assertTrue(idleUntil { recorder.binding.iconDeleteRestRoot.isSelected })
        level = 10_000
        recorder.record(800)

        // Only the 0.8 s take is left (a frame is 64 ms).
        val gains = recorder.audio().frameGains.toList()
        assertTrue(gains.toString(), gains.size in 10..24 && gains.all { it == 100 })
    }

    @Test
    fun modeIconsOfferNoDeleteRestWithoutItsFlagAndChangeNoModeWhileRecording() {
        val recorder = openNewDictation(openList("recorder-mode-icons@example.com"))
        assertTrue(idleUntil { recorder.binding.iconAppendRoot.isSelected })
        assertFalse(recorder.binding.iconDeleteRestRoot.isShown)

        recorder.binding.imgStartStopRec.performClick()
        assertTrue(idleUntil { recorder.binding.imgStartStopRec.isSelected })
        tap(recorder.binding.iconInsertRoot)
        recorder.binding.imgStartStopRec.performClick()
        assertTrue(idleUntil { !recorder.binding.imgStartStopRec.isSelected && recorder.binding.imgPlayPause.isEnabled })
        assertTrue(recorder.binding.iconAppendRoot.isSelected)

        // Once the take is over, the same tap selects the mode.
        tap(recorder.binding.iconInsertRoot)
        assertTrue(idleUntil { recorder.binding.iconInsertRoot.isSelected })
    }

    @Test
    fun trimKeepsOnlyTheMarkedRange() {
        server.setFlag("isRecorderTrimEnabled", true)
        var recorder = openNewDictation(openList("recorder-trim@example.com"))
        recorder.record(1000)
        level = 10_000
        recorder.record(1000)

        assertTrue(idleUntil { recorder.binding.iconTrim.isShown })
        recorder.binding.iconTrim.performClick()
        assertTrue(idleUntil { recorder.supportFragmentManager.findFragmentByTag("dictation_trim_fragment") != null })
        // A rotation builds the recorder and the open trim sheet again.
        recorder.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        recorder = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).filterIsInstance<RecorderActivity>().single()
        val trim = recorder.supportFragmentManager.findFragmentByTag("dictation_trim_fragment") as DictationTrimFragment
        assertTrue(idleUntil { trim.binding.seekBarEndTrim.max > 1500 })
        trim.binding.seekBarStartTrim.progress = 500
        trim.onStopTrackingTouch(trim.binding.seekBarStartTrim)
        trim.binding.seekBarEndTrim.progress = 1800
        trim.onStopTrackingTouch(trim.binding.seekBarEndTrim)
        trim.binding.btnCrop.performClick()
        confirm(R.string.dictation_trim_crop_warning)

        assertTrue(idleUntil { recorder.binding.seekBar.max in 1250..1350 })
        val kept = recorder.audio()
        assertTrue("${kept.milliseconds()}", kept.milliseconds() in 1250..1350)
        // 0.5 s of the first take, then 0.8 s of the second.
        val gains = kept.frameGains.toList()
        assertEquals(gains.toString(), List(6) { 50 }, gains.take(6))
        assertEquals(gains.toString(), List(11) { 100 }, gains.takeLast(11))
    }

    @Test
    fun emailButtonHandsTheRecordedDictationToAndroidsShareChooserWhereTheAccountMaySendEmail() {
        val email = "recorder-email@example.com"
        val list = openDictationList(Account(email, "secret", subscriptionState = "active", emailSending = true)).get()
        val recorder = openNewDictation(list)
        recorder.record(1000)
        assertTrue(idleUntil { recorder.binding.iconSendToEmail.isShown })
        recorder.binding.iconSendToEmail.performClick()

        val chooser = awaitStartedActivity()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        // The archived take (16 kHz, 16 bits: more than half a second) through the app's FileProvider.
        val attached = send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.single()
        assertTrue("$attached", app.contentResolver.openInputStream(attached)!!.use { it.readBytes() }.size > 16_000)

        // With e-mail sending turned off for the account, the next dictation offers no e-mail control.
        server.accountState(email)!!.let { it.account = it.account.copy(emailSending = false) }
        val next = openNewDictation(list)
        assertTrue(idleUntil { !next.binding.iconSendToEmail.isShown })
    }

    @Test
    fun deleteRemovesTheDictationLocallyAndOnTheServer() {
        val email = "recorder-delete@example.com"
        val list = openList(email)
        server.addDictation(email, "Draft to drop", DictationState.RECORDING_SUSPENDED.id)
        val drafts = list.page(DictationGroup.DRAFT)
        // Pulled to refresh until the draft shows (a pull during the list's first load brings in
        // nothing new); its row is tapped once no load shows, as the list ignores taps meanwhile
        assertTrue(idleUntil {
            if (!isLoading(drafts) && list.rowsOf(DictationGroup.DRAFT).isEmpty()) drafts.onRefresh()
            list.rowsOf(DictationGroup.DRAFT).isNotEmpty() && !isLoading(drafts)
        })
        list.rowsOf(DictationGroup.DRAFT).single().performClick()
        val recorder = awaitRecorder()

        recorder.binding.iconTrash.performClick()
        confirm(R.string.recorder_delete_warning)

        assertTrue(idleUntil { recorder.isFinishing })
        assertTrue(server.dictationsOf(email).isEmpty())
        assertTrue(runBlocking { registryField<DictationRepository>("dictationRepository").getDictations() }.isEmpty())
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            AppUnderTest.server
        }
    }
}
