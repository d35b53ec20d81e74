/*
 * Exercises DefaultWriteDictationTranscript against a real temporary directory and in-memory
 * fakes. The fakes record every saved dictation and keep an attachment list in which an update
 * replaces the entry with the same id. That lets the test see whether a write creates a new
 * attachment or reuses the one found by dictation id. Time is fixed at 5 000 ms and the signed-in
 * user comes from a lambda. When that lambda returns null, the job is expected to stop before
 * saving anything.
 */
package recorder.usecase

import java.nio.file.Files
import util.nothingElse
import kotlinx.coroutines.runBlocking
import login.entity.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import torleza.entity.Attachment
import torleza.entity.AttachmentFile
import torleza.entity.Dictation
import torleza.entity.DictationFileCategory
import torleza.repository.AttachmentRepository
import torleza.repository.DefaultDictationFilesRepository
import torleza.repository.DictationRepository
import util.encryption.EncryptionProvider
import util.io.File
import util.io.JvmDirectory
import util.log.SilentLogger
import util.time.TimeProvider
import valvitro.usecase.CreateAttachment

class DefaultWriteDictationTranscriptTest {

    /**
     * A fresh temp directory per test instance; transcript files, decrypted copies and the tmp
     * directory each get their own subfolder of it.
     */
    private val root = Files.createTempDirectory("transcript").toFile()
    private val filesRepository = DefaultDictationFilesRepository(JvmDirectory(java.io.File(root, "files")))
    private val attachments = mutableListOf<Attachment>()
    private val savedDictations = mutableListOf<Dictation>()
    private val user = User("typist@example.invalid", "user-2", "eu", emptyList(), 1, "", "Typist", "", false, "", true, "speechlive")

    private val writeTranscript = DefaultWriteDictationTranscript(
        filesRepository,
        object : DictationRepository by nothingElse<DictationRepository>() {
            override suspend fun updateOrAddDictation(dictation: Dictation) {
                savedDictations += dictation
            }
        },
        object : AttachmentRepository by nothingElse<AttachmentRepository>() {
            override suspend fun getAttachments(dictationId: String) = attachments.filter { it.dictationId == dictationId }
            override suspend fun updateOrAddAttachment(attachment: Attachment) {
                // Removing by id before adding keeps one entry per attachment id, which is why
                // later writes still leave a single attachment.
                attachments.removeAll { it.id == attachment.id }
                attachments += attachment
            }
        },
        object : CreateAttachment {
            override suspend fun invoke(dictationId: String, file: File, category: DictationFileCategory): CreateAttachment.Output {
                // The attachment is created with user-1 in both user fields and takes the file's
                // own name. The later check for user-2 shows that the job stamps the current user
                // on the attachment after it is created.
                val attachment = Attachment("att-1", dictationId, file.name, 0, "", 1, 0, 1, "text/rtf", category.id, "user-1", "user-1")
                attachments += attachment
                return CreateAttachment.Output.Success(AttachmentFile(attachment, file))
            }
        },
        { user },
        DefaultEncryptFile(nothingElse(), false, SilentLogger),
        DefaultDecryptFile(object : EncryptionProvider by nothingElse<EncryptionProvider>() {
            override fun isFileEncrypted(file: File) = false
        }, SilentLogger, JvmDirectory(java.io.File(root, "decrypted").apply { mkdirs() })),
        object : TimeProvider {
            // A fixed clock, so the expected modification time is exactly 5 000.
            override val millisecondsUtc = 5_000L
        },
        JvmDirectory(java.io.File(root, "tmp").apply { mkdirs() }),
        SilentLogger,
    )

    private val dictation = Dictation(
        "dict-1", 0, false, "user-1", "Author", "user-1", "Author", 0, false, false, "", 1, 0, 1, 1,
        "Letter", "", "", "", "", "", "", "", "", "", "", "", "rec1.wav", 0, 0, 0, 1, 16000, 32000, 2, 16,
        null, "", "", 0, 0
    )

    @Test
    fun theFirstWriteCreatesTheTranscriptAndLaterWritesAppendOrReplace() = runBlocking {
        // No transcript attachment exists yet, so one is created and named after the audio file
        // plus ".rtf": "rec1.wav" gives "rec1.wav.rtf".
        val first = writeTranscript(dictation, "Dear Sir,", append = true)
        assertTrue(first is WriteDictationTranscript.Output.Success)
        first as WriteDictationTranscript.Output.Success
        assertEquals("rec1.wav.rtf", first.file.attachment.name)
        assertEquals("Dear Sir,", first.file.file.readText())
        assertEquals(true, first.dictation.hasTranscription)
        assertEquals(5_000L, first.dictation.lastModifiedMillisecondsUtc)
        // The updated dictation, with its transcription flag set and time 5 000, is both returned
        // and saved.
        assertEquals(first.dictation, savedDictations.last())
        assertEquals("user-2", attachments.single().modifiedByUserId)
        assertEquals(5_000L, attachments.single().lastModifiedMillisecondsUtc)

        // Later writes go to the same file: appending adds " thank you." after "Dear Sir,".
        writeTranscript(dictation, " thank you.", append = true)
        assertEquals("Dear Sir, thank you.", first.file.file.readText())

        // append = false replaces the whole content, and the attachment count stays at 1 because
        // the existing attachment is reused.
        writeTranscript(dictation, "Dear Madam,", append = false)
        assertEquals("Dear Madam,", first.file.file.readText())
        assertEquals(1, attachments.size)
    }

    @Test
    fun withoutASignedInUserNothingIsWritten() = runBlocking {
        // Every collaborator except the files repository, the directory and the logger goes to
        // nothingElse, and the user lambda returns null.
        val anonymous = DefaultWriteDictationTranscript(
            filesRepository, nothingElse(), nothingElse(), nothingElse(), { null }, nothingElse(), nothingElse(),
            nothingElse(), JvmDirectory(root), SilentLogger
        )
        // With no user, the job answers UnexpectedError and no dictation is saved.
        assertEquals(WriteDictationTranscript.Output.UnexpectedError, anonymous(dictation, "text", append = true))
        assertEquals(emptyList<Dictation>(), savedDictations)
    }
}
