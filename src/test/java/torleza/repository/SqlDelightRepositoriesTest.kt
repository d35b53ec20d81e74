/*
 * Exercises the SQLDelight dictation and attachment repositories on the real schema, in one
 * in-memory database per test instance. Dictations are written in bulk, then read back through
 * paging, working-copy lookup and the audio file list. Attachments are written twice under one id
 * to show replacement, then read back in order and looked up by original id.
 */
package torleza.repository

import androidx.test.core.app.ApplicationProvider
import com.lansalix.speechlive.sqldelight.SpeechLiveDb
import com.squareup.sqldelight.android.AndroidSqliteDriver
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import torleza.entity.Attachment
import torleza.dictation
import torleza.entity.DictationState

/**
 * The repositories on the real schema, opened in memory through the framework SQLite helper.
 */
@RunWith(RobolectricTestRunner::class)
class SqlDelightRepositoriesTest {

    /**
     * A null database name means in memory, and JUnit builds a new instance per test, so each test
     * starts empty.
     */
    private val db = SpeechLiveDb(AndroidSqliteDriver(SpeechLiveDb.Schema, ApplicationProvider.getApplicationContext(), null))
    private val dictations = SqlDelightDictationRepository(db.dictationQueries)
    private val attachments = SqlDelightAttachmentRepository(db.attachmentQueries)

    @Test
    fun dictationPageHoldsTheAuthorsOriginalsInTheGivenStatesNewestFirst() = runBlocking {
        // "sent" differs by state, "other" by author and "copy" by having an original id. Each is
        // there to be left out of the page below.
        dictations.updateOrAddDictations(listOf(
            dictation("a", modified = 1),
            dictation("b", modified = 3),
            dictation("c", modified = 2),
            dictation("sent", modified = 4, state = DictationState.TRANSCRIPTION_FINISHED),
            dictation("other", modified = 5, author = "u2"),
            dictation("copy", modified = 6, originalId = "a"),
        ))

        val states = listOf(DictationState.RECORDING_SUSPENDED)
        // Of u1's dictations in the given state, "copy" is left out, which leaves a(1), b(3) and
        // c(2). Newest first, that is b, c, a. Page 1 of size 2 is b and c, and page 2 holds a, so
        // pages count from 1.
        assertEquals(listOf("b", "c"), dictations.getDictationsOrderedByLastModified("u1", states, false, 1, 2).map { it.id })
        assertEquals(listOf("a"), dictations.getDictationsOrderedByLastModified("u1", states, false, 2, 2).map { it.id })
        // copy's originalId is "a", so the lookup for a's working copy finds it.
        assertEquals("copy", dictations.getDictationWorkingCopy("a")?.id)
        // Lists every audio name of u1, including the working copy and the other-state dictation
        // but not u2's. The result is sorted first because its order is not what is being checked.
        assertEquals(listOf("a.wav", "b.wav", "c.wav", "copy.wav", "sent.wav"), dictations.getAudioFileNames("u1").sorted())

        // Writing the same id again overwrites the stored row.
        dictations.updateOrAddDictation(dictation("a", modified = 1).copy(title = "changed"))
        assertEquals("changed", dictations.getDictation("a")?.title)
        dictations.removeDictation("copy")
        // Once the copy is removed, a has no working copy.
        assertNull(dictations.getDictationWorkingCopy("a"))
    }

    @Test
    fun attachmentsAreUpsertedOrderedAndFoundByOriginal() = runBlocking {
        // The parent dictation d is stored before the attachments, which all point to it.
        dictations.updateOrAddDictation(dictation("d"))
        attachments.updateOrAddAttachments(listOf(attachment("x", modified = 1), attachment("y", modified = 2)))
        // x again, now with time 3 and a new name, replaces the first x.
        attachments.updateOrAddAttachment(attachment("x", modified = 3).copy(name = "renamed"))
        attachments.updateOrAddAttachment(attachment("x-copy", modified = 0, originalId = "x"))

        // Newest first: x(3), y(2), x-copy(0).
        assertEquals(listOf("x", "y", "x-copy"), attachments.getAttachmentsOrderedByLastModified("d").map { it.id })
        assertEquals("renamed", attachments.getAttachment("x")?.name)
        assertEquals("x-copy", attachments.getWorkingCopy("x")?.id)

        attachments.removeAttachment("y")
        // Compared as a set because getAttachments is not checked for order.
        assertEquals(setOf("x", "x-copy"), attachments.getAttachments("d").map { it.id }.toSet())
    }

    /**
     * An attachment of dictation d owned by u1, where only the id, modification time and original
     * id vary.
     */
    private fun attachment(id: String, modified: Long, originalId: String? = null) =
        Attachment(id, "d", "$id.jpg", 1, "", 0, 0, modified, "image/jpeg", "Image", "u1", "u1", originalId)
}
