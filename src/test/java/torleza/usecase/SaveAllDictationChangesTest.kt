/*
 * Runs the real save use case, with its real working-copy and merge collaborators, against an
 * in-memory database and a temporary files folder. The DictationApi is a reflection proxy that
 * logs every call and returns fixed answers. The new-dictation upload is a stub that records the
 * speaker count it receives. Connection type and the transcription answer are mutable fields that
 * a test changes between saves. Collaborators built to throw stand for paths these tests must not
 * reach.
 */
package torleza.usecase

import androidx.test.core.app.ApplicationProvider
import com.lansalix.speechlive.sqldelight.SpeechLiveDb
import com.squareup.sqldelight.android.AndroidSqliteDriver
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import login.entity.User
import login.usecase.GetCurrentUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import recorder.usecase.DecryptFile
import settings.entity.AppSettings
import torleza.NoErrorReporter
import torleza.dictation
import torleza.dictationapi.DictationApi
import torleza.entity.Dictation
import torleza.entity.DictationState
import torleza.repository.DefaultDictationFilesRepository
import torleza.repository.SqlDelightAttachmentRepository
import torleza.repository.SqlDelightDictationRepository
import util.DefaultUuidFactory
import util.Failure
import util.log.SilentLogger
import util.Success
import util.io.File
import util.io.JvmDirectory
import util.network.NetworkConnectivityMonitor
import util.network.NetworkConnectivityMonitor.ConnectionType
import util.network.NetworkError
import util.propertyDouble

/**
 * Saving a dictation that was never uploaded: it is uploaded, handed to the transcription service
 * with the speaker count asked for and assigned to the team; without a connection it stays local,
 * and a refused hand-over is reported as such.
 */
@RunWith(RobolectricTestRunner::class)
class SaveAllDictationChangesTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private val db = SpeechLiveDb(AndroidSqliteDriver(SpeechLiveDb.Schema, ApplicationProvider.getApplicationContext(), null))
    private val dictations = SqlDelightDictationRepository(db.dictationQueries)
    private val attachments = SqlDelightAttachmentRepository(db.attachmentQueries)
    /**
     * Lazy because folder.root can only be read once the rule has created the folder, which
     * happens after the fields are set up.
     */
    private val files by lazy { DefaultDictationFilesRepository(JvmDirectory(folder.root)) }
    private val getOriginal = DefaultGetOriginalDictationFromWorkingCopy(dictations, SilentLogger)
    /**
     * The current user u1 matches the author of the fixture dictations.
     */
    private val user = User("u1@example.invalid", "u1", "", emptyList(), 0, "", "U1", "", false, "", true, "")

    private var connection = ConnectionType.WIFI
    /**
     * The proxy returns this as is for sendToTranscriptionService. It is typed Any because the
     * proxy handler returns Any.
     */
    private var transcriptionServiceAnswer: Any = Success(Unit)
    /**
     * Each call is stored as its method name with its arguments, in call order.
     */
    private val apiCalls = mutableListOf<Pair<String, List<Any?>>>()
    private val api = Proxy.newProxyInstance(DictationApi::class.java.classLoader, arrayOf(DictationApi::class.java)) { _, method, args ->
        val arguments = args.orEmpty().dropLast(1)
        apiCalls += method.name to arguments
        // Any unlisted method fails with NetworkError, so any other call the save makes gets a
        // failure back.
        when (method.name) {
            "getAttachments" -> Success(emptyList<Any>())
            "sendToTranscriptionService" -> transcriptionServiceAnswer
            "assignDictation" -> Success(Unit)
            else -> Failure(NetworkError())
        }
    } as DictationApi

    /**
     * The speaker count passed to each upload, in order.
     */
    private val uploads = mutableListOf<Int?>()
    private val uploadNew = object : UploadNewDictation {
        override suspend fun invoke(dictation: Dictation, maxTries: Int, languageCode: String?, numberOfSpeakers: Int?, attachmentFile: File?) =
            UploadNewDictation.Output.Success(dictation.copy(uploadedMillisecondsUtc = 1)).also { uploads += numberOfSpeakers }
    }

    /**
     * Lazy because it uses files, which must wait for the temporary folder.
     */
    private val save by lazy {
        DefaultSaveAllDictationChanges(
            GetCurrentUser { user },
            object : NetworkConnectivityMonitor {
                override suspend fun getConnectionType() = connection
            },
            api, dictations, files, attachments, SilentLogger,
            object : GenerateDictationFileHash {
                // Throws if hashing is ever reached.
                override fun invoke(file: File) = error("not on this path")
            },
            DefaultMergeWorkingCopyWithOriginal(getOriginal, dictations, attachments, files, SilentLogger, NoErrorReporter),
            getOriginal,
            DefaultGetWorkingCopyFromOriginalDictation(dictations, SilentLogger),
            DefaultCreateDictationWorkingCopy(DefaultUuidFactory, dictations, attachments, files, SilentLogger),
            object : ConvertWorkingCopyToNewDictation {
                override suspend fun invoke(dictationWorkingCopy: Dictation) = error("not on this path")
            },
            uploadNew, NoErrorReporter,
            object : UploadAttachment {
                override suspend fun invoke(userId: String, dictationId: String, attachmentFile: File) = error("not on this path")
            },
            object : DecryptFile {
                // Hands back the same file, so decryption changes nothing.
                override suspend fun invoke(file: File): File? = file
            },
            propertyDouble<AppSettings>(),
        )
    }

    /**
     * Stores the dictation, creates its files folder and writes an audio file, so the save finds
     * both the row and the audio.
     */
    private suspend fun newDictation(id: String): Dictation = dictation(id).also {
        dictations.updateOrAddDictation(it)
        files.getDictationFilesDirectory(id).create()
        files.getAudioFile(it).overwrite("audio")
    }

    /**
     * Saves toward QUEUED_FOR_TRANSCRIPTION_SERVICE with no-op progress callbacks, an empty
     * language code, 3 speakers and the team id "team".
     */
    private suspend fun saveForTranscription(d: Dictation) =
        save(d, DictationState.QUEUED_FOR_TRANSCRIPTION_SERVICE, { _, _ -> }, { _, _ -> }, "", 3, "team")

    @Test
    fun newDictationIsUploadedWithTheAskedSpeakerCountAndHandedOver() = runBlocking {
        // A dictation that was never uploaded ends as SavedAndUploaded.
        assertEquals(SaveAllDictationChanges.Output.SavedAndUploaded, saveForTranscription(newDictation("d1")))

        // Exactly one upload took place, and it carried the 3 passed in saveForTranscription.
        assertEquals(listOf<Int?>(3), uploads)
        // With the continuation already dropped, the test expects user, dictation, an empty string
        // and 1, all in exactly one call.
        assertEquals(listOf("u1", "d1", "", 1), apiCalls.single { it.first == "sendToTranscriptionService" }.second)
        // The team id given to the save reaches assignDictation.
        assertEquals(listOf("u1", "d1", "team"), apiCalls.single { it.first == "assignDictation" }.second)
        // The stub's upload time of 1 is written back to the stored dictation.
        assertEquals(1L, dictations.getDictation("d1")?.uploadedMillisecondsUtc)
    }

    @Test
    fun offlineSaveStaysLocalAndARefusedHandOverIsReported() = runBlocking {
        val d = newDictation("d2")
        // The monitor reads this field on every call, so this save sees no connection.
        connection = ConnectionType.NONE
        assertEquals(SaveAllDictationChanges.Output.SavedLocally, saveForTranscription(d))
        // Offline, neither the upload stub nor any API method is called.
        assertTrue(uploads.isEmpty() && apiCalls.isEmpty())

        connection = ConnectionType.WIFI
        transcriptionServiceAnswer = Failure(NetworkError())
        // The same dictation is saved again online, and the refused hand-over gives
        // SendingToTranscriptionServiceFailed.
        assertEquals(SaveAllDictationChanges.Output.SendingToTranscriptionServiceFailed, saveForTranscription(d))
        // No assignment is made after the refused hand-over.
        assertTrue(apiCalls.none { it.first == "assignDictation" })
    }
}
