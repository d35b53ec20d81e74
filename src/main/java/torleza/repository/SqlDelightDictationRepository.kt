/*
 * Stores and reads dictations through the SQLDelight DictationQueries, converting between the
 * Dictation model and DictationEntity rows. Each read runs a query, collects the rows and maps
 * each one through toDictation. Each write goes through the private upsert, which widens Int
 * fields to Long and stores each Boolean as 1 or 0. Batch writes share one transaction; single
 * writes do not.
 */
package torleza.repository

import com.lansalix.speechlive.sqldelight.DictationEntity
import com.lansalix.speechlive.sqldelight.DictationQueries
import torleza.entity.Dictation
import torleza.entity.DictationState

class SqlDelightDictationRepository(
    private val dictationQueries: DictationQueries
) : DictationRepository {

    override suspend fun getDictations(): List<Dictation> =
        dictationQueries.selectAll().executeAsList().map { it.toDictation() }

    /**
     * Which rows count as working copies is decided by the selectWorkingCopies query;
     * getDictationWorkingCopy below finds a single one by its originalId.
     */
    override suspend fun getWorkingCopies(): List<Dictation> =
        dictationQueries.selectWorkingCopies().executeAsList().map { it.toDictation() }

    override suspend fun getDictations(userId: String): List<Dictation> =
        dictationQueries.selectByAuthorId(userId).executeAsList().map { it.toDictation() }

    /**
     * Pages are counted from 1, since the offset is (page - 1) * pageSize: page 3 with pageSize 20
     * skips 40 rows and returns at most the next 20. Rows are filtered by author, by archived flag
     * and by state ids, and ordered by last modification, newest first. isArchived is passed as 1L
     * or 0L, matching how upsert stores it.
     */
    override suspend fun getDictationsOrderedByLastModified(
        userId: String,
        states: List<DictationState>,
        isArchived: Boolean,
        page: Int,
        pageSize: Int
    ): List<Dictation> = dictationQueries.selectOrderedByLastModifiedDescending(
        authorId = userId,
        isArchived = if (isArchived) 1L else 0L,
        stateId = states.map { it.id.toLong() },
        offset = ((page - 1) * pageSize).toLong(),
        limit = pageSize.toLong(),
    ).executeAsList().map { it.toDictation() }

    /**
     * Passes every field, including id, to upsertDictation. Int fields are widened with toLong and
     * Booleans are written as 1 or 0, the encoding that toDictation decodes. It is not suspend, so
     * when updateOrAddDictations calls it, it runs inside that transaction.
     */
    private fun upsert(dictation: Dictation) {
        dictationQueries.upsertDictation(
            stateId = dictation.stateId.toLong(),
            isArchived = if (dictation.isArchived) 1 else 0,
            authorId = dictation.authorId,
            authorName = dictation.authorName,
            lastModifiedByUserId = dictation.lastModifiedByUserId,
            lastModifiedByUserName = dictation.lastModifiedByUserName,
            priority = dictation.priority.toLong(),
            hasTranscription = if (dictation.hasTranscription) 1 else 0,
            hasAttachments = if (dictation.hasAttachments) 1 else 0,
            originalMetadataFileHash = dictation.originalMetadataFileHash,
            lastModifiedMillisecondsUtc = dictation.lastModifiedMillisecondsUtc,
            uploadedMillisecondsUtc = dictation.uploadedMillisecondsUtc,
            createdMillisecondsLocal = dictation.createdMillisecondsLocal,
            title = dictation.title,
            workType = dictation.workType,
            category = dictation.category,
            comment = dictation.comment,
            department = dictation.department,
            keyword = dictation.keyword,
            dpmBarcode = dictation.dpmBarcode,
            custom1 = dictation.custom1,
            custom2 = dictation.custom2,
            custom3 = dictation.custom3,
            custom4 = dictation.custom4,
            custom5 = dictation.custom5,
            audioFileName = dictation.audioFileName,
            durationMilliseconds = dictation.durationMilliseconds,
            audioTypeId = dictation.audioTypeId.toLong(),
            audioFormatId = dictation.audioFormatId.toLong(),
            numOfChannels = dictation.numOfChannels.toLong(),
            sampleRate = dictation.sampleRate.toLong(),
            byteRate = dictation.byteRate.toLong(),
            blockAlign = dictation.blockAlign.toLong(),
            bitsPerSample = dictation.bitsPerSample.toLong(),
            originalId = dictation.originalId,
            assigneeId = dictation.assigneeId,
            assigneeName = dictation.assigneeName,
            assigneeTypeId = dictation.assigneeTypeId.toLong(),
            dueDateMillisecondsUtc = dictation.dueDateMillisecondsUtc,
            createDateTimeMillisecondsUtc = dictation.createDateTimeMillisecondsUtc,
            id = dictation.id,
        )
    }

    override suspend fun updateOrAddDictation(dictation: Dictation) {
        upsert(dictation)
    }

    override suspend fun updateOrAddDictations(dictations: List<Dictation>) {
        // Wrapping the loop in one transaction makes the batch commit together: if any upsert
        // throws, none of the rows in this list are kept. An empty list runs an empty transaction
        // and changes nothing.
        dictationQueries.transaction {
            for (dictation in dictations) {
                upsert(dictation)
            }
        }
    }

    /**
     * Nothing is checked or returned, so an id with no row passes without any signal.
     */
    override suspend fun removeDictation(id: String) {
        dictationQueries.deleteById(id)
    }

    /**
     * executeAsOneOrNull gives null when no row matches and throws if more than one row comes
     * back.
     */
    override suspend fun getDictation(id: String): Dictation? =
        dictationQueries.selectById(id).executeAsOneOrNull()?.toDictation()

    /**
     * Returns the audio file names of the given user's stored dictations.
     */
    override suspend fun getAudioFileNames(userId: String): List<String> =
        dictationQueries.selectByAuthorId(userId).executeAsList().map { it.audioFileName }

    /**
     * Follows the same rule as getDictation: more than one row with this originalId makes
     * executeAsOneOrNull throw.
     */
    override suspend fun getDictationWorkingCopy(originalId: String): Dictation? =
        dictationQueries.selectByOriginalId(originalId).executeAsOneOrNull()?.toDictation()

    /**
     * Reverses upsert. Long columns are narrowed with toInt, which round-trips exactly for values
     * that upsert wrote from Int. The flags are decoded differently: isArchived is true only for
     * exactly 1, while hasTranscription and hasAttachments are true for any non-zero value. A
     * stored 2 therefore reads as not archived but as having a transcription.
     */
    private fun DictationEntity.toDictation(): Dictation = Dictation(
        id = id,
        stateId = stateId.toInt(),
        isArchived = isArchived == 1L,
        authorId = authorId,
        authorName = authorName,
        lastModifiedByUserId = lastModifiedByUserId,
        lastModifiedByUserName = lastModifiedByUserName,
        priority = priority.toInt(),
        hasTranscription = hasTranscription != 0L,
        hasAttachments = hasAttachments != 0L,
        originalMetadataFileHash = originalMetadataFileHash,
        lastModifiedMillisecondsUtc = lastModifiedMillisecondsUtc,
        uploadedMillisecondsUtc = uploadedMillisecondsUtc,
        createdMillisecondsLocal = createdMillisecondsLocal,
        createDateTimeMillisecondsUtc = createDateTimeMillisecondsUtc,
        title = title,
        workType = workType,
        category = category,
        comment = comment,
        department = department,
        keyword = keyword,
        dpmBarcode = dpmBarcode,
        custom1 = custom1,
        custom2 = custom2,
        custom3 = custom3,
        custom4 = custom4,
        custom5 = custom5,
        audioFileName = audioFileName,
        durationMilliseconds = durationMilliseconds,
        audioTypeId = audioTypeId.toInt(),
        audioFormatId = audioFormatId.toInt(),
        numOfChannels = numOfChannels.toInt(),
        sampleRate = sampleRate.toInt(),
        byteRate = byteRate.toInt(),
        blockAlign = blockAlign.toInt(),
        bitsPerSample = bitsPerSample.toInt(),
        originalId = originalId,
        assigneeId = assigneeId,
        assigneeName = assigneeName,
        assigneeTypeId = assigneeTypeId.toInt(),
        dueDateMillisecondsUtc = dueDateMillisecondsUtc,
    )
}
