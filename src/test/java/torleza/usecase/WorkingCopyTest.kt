/*
 * Runs the working-copy use cases end to end on an in-memory SQLDelight database and a temporary
 * directory, and checks the records and files after each step. JUnit makes a new instance for each
 * test, so the database, the folder and the id counter start fresh. All the use cases share the
 * same repositories, so what create writes is what merge and discard read. Merge finds the
 * original through getOriginal, and discard finds the copy through getWorkingCopy.
 */
package torleza.usecase

import androidx.test.core.app.ApplicationProvider
import com.lansalix.speechlive.sqldelight.SpeechLiveDb
import com.squareup.sqldelight.android.AndroidSqliteDriver
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import torleza.NoErrorReporter
import util.log.SilentLogger
import torleza.dictation
import torleza.entity.Attachment
import torleza.entity.DictationFileCategory
import torleza.repository.DefaultDictationFilesRepository
import torleza.repository.SqlDelightAttachmentRepository
import torleza.repository.SqlDelightDictationRepository
import util.UuidFactory
import util.io.JvmDirectory

/**
 * Working copies on the real database and file system: create copies records and files, merge
 * puts the copy's changes under the original's id, discard removes only the copy.
 */
@RunWith(RobolectricTestRunner::class)
class WorkingCopyTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * A null name makes the driver open an in-memory SQLite database, so no test sees another
     * test's rows.
     */
    private val db = SpeechLiveDb(AndroidSqliteDriver(SpeechLiveDb.Schema, ApplicationProvider.getApplicationContext(), null))
    private val dictations = SqlDelightDictationRepository(db.dictationQueries)
    private val attachments = SqlDelightAttachmentRepository(db.attachmentQueries)
    /**
     * This is lazy because folder.root throws until the rule has created the folder, and that
     * happens only after the fields of the test instance are set.
     */
    private val files by lazy { DefaultDictationFilesRepository(JvmDirectory(folder.root)) }
    private var nextId = 0
    /**
     * Each call gives one id, "copy-1", "copy-2" and so on, so ids are distinct and readable in a
     * failure.
     */
    private val uuids = object : UuidFactory {
        override fun newUuid4() = "copy-${++nextId}"
    }

    /**
     * These are lazy because create, merge and discard take files, which may only be built once
     * the folder exists.
     */
    private val getOriginal by lazy { DefaultGetOriginalDictationFromWorkingCopy(dictations, SilentLogger) }
    private val getWorkingCopy by lazy { DefaultGetWorkingCopyFromOriginalDictation(dictations, SilentLogger) }
    private val create by lazy { DefaultCreateDictationWorkingCopy(uuids, dictations, attachments, files, SilentLogger) }
    private val merge by lazy { DefaultMergeWorkingCopyWithOriginal(getOriginal, dictations, attachments, files, SilentLogger, NoErrorReporter) }
    private val discard by lazy { DefaultDiscardDictationWorkingCopy(getWorkingCopy, dictations, attachments, files, SilentLogger) }

    @Test
    fun createdCopyIsMergedUnderTheOriginalIdAndDiscardKeepsTheOriginal() = runBlocking {
        val original = dictation("orig")
        dictations.updateOrAddDictation(original)
        attachments.updateOrAddAttachment(audio("orig-audio", "orig"))
        files.getDictationFilesDirectory("orig").create()
        files.getAudioFile(original).overwrite("audio")

        // The cast fails the test with a ClassCastException if create returns any other output.
        val copy = (create(original) as CreateDictationWorkingCopy.Output.Success).dictationWorkingCopy
        assertEquals("orig", copy.originalId)
        assertEquals(copy.id, getWorkingCopy("orig")?.id)
        assertEquals(listOf("orig-audio"), attachments.getAttachments(copy.id).map { it.originalId })
        assertTrue(files.getAudioFile(copy).exists)

        val edited = copy.copy(title = "edited")
        dictations.updateOrAddDictation(edited)
        // The edited title must end up on the record with the original's id, and both the copy's
        // record and the original's link to it must be gone.
        val merged = (merge(edited) as MergeWorkingCopyWithOriginal.Output.Success).mergedDictation
        assertEquals("orig", merged.id)
        assertEquals("edited", dictations.getDictation("orig")?.title)
        assertNull(dictations.getDictation(copy.id))
        assertNull(getWorkingCopy("orig"))
        assertEquals(listOf("orig-audio"), attachments.getAttachments("orig").map { it.id })
        assertTrue(files.getAudioFile(merged).exists)

        // A second copy, made from the merged original, checks that discard removes the copy's
        // record, attachments and directory yet leaves the original's merged title.
        val second = (create(dictations.getDictation("orig")!!) as CreateDictationWorkingCopy.Output.Success).dictationWorkingCopy
        assertTrue(discard("orig") is DiscardDictationWorkingCopy.Output.Success)
        assertNull(dictations.getDictation(second.id))
        assertTrue(attachments.getAttachments(second.id).isEmpty())
        assertFalse(files.getDictationFilesDirectory(second.id).exists)
        assertEquals("edited", dictations.getDictation("orig")?.title)
    }

    @Test
    fun mergeRefusesACopyWhoseOriginalIsGone() = runBlocking {
        // This is a copy whose originalId names no dictation: merge must answer UnexpectedError
        // and leave the copy's record in place.
        dictations.updateOrAddDictation(dictation("lonely-copy", originalId = "missing"))
        attachments.updateOrAddAttachment(audio("a", "lonely-copy"))

        assertEquals(MergeWorkingCopyWithOriginal.Output.UnexpectedError, merge(dictations.getDictation("lonely-copy")!!))
        assertEquals("lonely-copy", dictations.getDictation("lonely-copy")?.id)
    }

    private fun audio(id: String, dictationId: String) =
        Attachment(id, dictationId, "$dictationId.wav", 5, "", 0, 0, 0, "audio/wav", DictationFileCategory.AUDIO.id, "u1", "u1")
}
