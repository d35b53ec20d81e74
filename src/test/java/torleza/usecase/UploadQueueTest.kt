/*
 * Runs the real add, start-next and reset queue use cases over one in-memory database. The save
 * step is stubbed to record ids and return whatever saveOutput holds. Queue state is read back as
 * pairs of upload state and retry count. The tests move entries by hand with changeUploadState and
 * changeRetryCount, then check how add, start and reset treat each state, so the order of calls in
 * each test is the scenario.
 */
package torleza.usecase

import androidx.test.core.app.ApplicationProvider
import com.lansalix.speechlive.sqldelight.SpeechLiveDb
import com.squareup.sqldelight.android.AndroidSqliteDriver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import login.entity.User
import login.usecase.GetCurrentUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import torleza.NoErrorReporter
import util.log.SilentLogger
import torleza.dictation
import torleza.entity.Dictation
import torleza.entity.DictationState
import torleza.entity.UploadState
import torleza.repository.DefaultDictationFilesRepository
import torleza.repository.SqlDelightAttachmentRepository
import torleza.repository.SqlDelightDictationRepository
import torleza.repository.SqlDelightUploadQueueRepository
import util.DefaultUuidFactory
import util.io.JvmDirectory

/**
 * The upload queue on the real database: adding replaces a waiting entry but not one that is
 * uploading, the next entry taken is the current user's queued one, failed saves are retried up to
 * three times, and a reset puts interrupted entries back in the queue.
 */
@RunWith(RobolectricTestRunner::class)
class UploadQueueTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val db = SpeechLiveDb(AndroidSqliteDriver(SpeechLiveDb.Schema, ApplicationProvider.getApplicationContext(), null))
    private val dictations = SqlDelightDictationRepository(db.dictationQueries)
    private val attachments = SqlDelightAttachmentRepository(db.attachmentQueries)
    /**
     * Unconfined runs the repository's coroutine work in the caller until it first suspends,
     * instead of on a pool thread.
     */
    private val queue = SqlDelightUploadQueueRepository(Dispatchers.Unconfined, db.queuedDictationQueries, SilentLogger)
    /**
     * Lazy because the rule's folder exists only once the test has started.
     */
    private val files by lazy { DefaultDictationFilesRepository(JvmDirectory(folder.root)) }

    private val getOriginal by lazy { DefaultGetOriginalDictationFromWorkingCopy(dictations, SilentLogger) }
    private val getWorkingCopy by lazy { DefaultGetWorkingCopyFromOriginalDictation(dictations, SilentLogger) }
    private val add by lazy {
        DefaultAddToUploadQueue(
            queue, dictations, getOriginal,
            DefaultCreateDictationWorkingCopy(DefaultUuidFactory, dictations, attachments, files, SilentLogger),
            getWorkingCopy,
            DefaultMergeWorkingCopyWithOriginal(getOriginal, dictations, attachments, files, SilentLogger, NoErrorReporter),
            SilentLogger,
        )
    }

    /**
     * The ids handed to save, in order. Its size counts the attempts.
     */
    private val saved = mutableListOf<String>()
    /**
     * Starts as SavedLocally, which the retry test shows is counted as a failed attempt.
     */
    private var saveOutput: SaveAllDictationChanges.Output = SaveAllDictationChanges.Output.SavedLocally
    private val save = object : SaveAllDictationChanges {
        override suspend fun invoke(
            dictation: Dictation,
            targetState: DictationState,
            onUploadAttachmentsProgress: (index: Int, total: Int) -> Unit,
            onDeleteAttachmentsProgress: (index: Int, total: Int) -> Unit,
            speechRecognitionLanguageCode: String,
            numberOfSpeakers: Int,
            teamId: String?,
        ): SaveAllDictationChanges.Output {
            saved += dictation.id
            return saveOutput
        }
    }
    /**
     * The current user is u1, so entries of u2 must not be picked.
     */
    private val user = User("u1@example.invalid", "u1", "", emptyList(), 0, "", "U1", "", false, "", true, "")
    private val start by lazy {
        DefaultStartUploadingNextAvailableDictation(GetCurrentUser { user }, queue, dictations, save, add, getWorkingCopy, SilentLogger)
    }
    private val reset by lazy { DefaultResetDictationUploadQueueState(queue, SilentLogger) }

    /**
     * Null when the dictation has no queue entry.
     */
    private suspend fun state(id: String) = queue.getQueuedDictationById(id)?.let { it.uploadState to it.retryCount }

    @Test
    fun addingReplacesAWaitingEntryButNotAnUploadingOne() = runBlocking {
        dictations.updateOrAddDictation(dictation("d1"))

        // Queued with 1 speaker, then moved by hand to saved locally with 2 retries.
        add("d1", DictationState.TRANSCRIPTION_PENDING, "", 1)
        queue.changeUploadState("d1", UploadState.SAVED_LOCALLY)
        queue.changeRetryCount("d1", 2)
        // Adding again to a waiting entry resets it to QUEUED with 0 retries and takes the new
        // speaker count of 2.
        add("d1", DictationState.TRANSCRIPTION_PENDING, "", 2)
        assertEquals(UploadState.QUEUED to 0, state("d1"))
        assertEquals(2, queue.getQueuedDictationById("d1")?.numberOfSpeakers)

        queue.changeUploadState("d1", UploadState.UPLOADING)
        // Added again while uploading, this time with a different target state.
        add("d1", DictationState.QUEUED_FOR_TRANSCRIPTION_SERVICE, "", 1)
        // State and retry count stay as they were, and the target state remains the first one.
        assertEquals(UploadState.UPLOADING to 0, state("d1"))
        assertEquals(DictationState.TRANSCRIPTION_PENDING, queue.getQueuedDictationById("d1")?.targetState)

        // No dictation with this id exists, so no entry is created.
        add("unknown", DictationState.TRANSCRIPTION_PENDING, "", 1)
        assertNull(queue.getQueuedDictationById("unknown"))
    }

    @Test
    fun nextUploadIsTheCurrentUsersAndFailedSavesAreRetriedThreeTimes() = runBlocking {
        dictations.updateOrAddDictations(listOf(dictation("mine"), dictation("theirs", author = "u2")))
        // u2's entry is added first, so picking "mine" shows the choice is made by user, not by
        // order.
        add("theirs", DictationState.TRANSCRIPTION_PENDING, "", 1)
        add("mine", DictationState.TRANSCRIPTION_PENDING, "", 1)

        // Takes "mine". Save returns SavedLocally, which leaves SAVED_LOCALLY with 1 retry.
        start()
        assertEquals(listOf("mine"), saved)
        assertEquals(UploadState.SAVED_LOCALLY to 1, state("mine"))
        // The other user's entry is left untouched.
        assertEquals(UploadState.QUEUED to 0, state("theirs"))

        // Each reset puts the SAVED_LOCALLY entry back in the queue, and the next two starts raise
        // its count to 2 and then 3.
        reset.invoke()
        start()
        reset.invoke()
        start()
        // The third failed save marks the entry FAILED_AFTER_RETRIES.
        assertEquals(UploadState.FAILED_AFTER_RETRIES to 3, state("mine"))
        reset.invoke()
        // Reset does not requeue a failed entry, so this start saves nothing and the number of
        // saves stays at 3.
        start()
        assertEquals(3, saved.size)

        saveOutput = SaveAllDictationChanges.Output.SavedAndUploaded
        // Adding again replaces the failed entry with a freshly queued one.
        add("mine", DictationState.TRANSCRIPTION_PENDING, "", 1)
        start()
        // A SavedAndUploaded result removes the entry from the queue.
        assertNull(queue.getQueuedDictationById("mine"))
        // u2's entry still waits, with no retries.
        assertEquals(UploadState.QUEUED to 0, state("theirs"))
    }

    @Test
    fun resetRequeuesInterruptedEntriesOnly() = runBlocking {
        // One dictation per state, d0 to d3 in list order.
        val states = listOf(UploadState.UPLOADING, UploadState.SAVED_LOCALLY, UploadState.EDITING, UploadState.UNRECOVERABLE_ERROR)
        states.forEachIndexed { i, uploadState ->
            dictations.updateOrAddDictation(dictation("d$i"))
            add("d$i", DictationState.TRANSCRIPTION_PENDING, "", 1)
            // Moved into its state after adding, since add leaves a new entry QUEUED.
            queue.changeUploadState("d$i", uploadState)
        }

        reset.invoke()

        // UPLOADING, SAVED_LOCALLY and EDITING return to QUEUED, while UNRECOVERABLE_ERROR stays
        // as it is.
        assertEquals(
            listOf(UploadState.QUEUED, UploadState.QUEUED, UploadState.QUEUED, UploadState.UNRECOVERABLE_ERROR),
            states.indices.map { state("d$it")?.first },
        )
    }
}
