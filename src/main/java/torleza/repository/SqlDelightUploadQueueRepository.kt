/*
 * Keeps the upload queue in a SQLDelight table and notifies subscribed listeners when it changes.
 * Each upsert and delete writes at once, then launches a coroutine on mainContext in GlobalScope
 * that re-reads the whole queue for each listener. Upload-state and retry-count changes are
 * read-modify-write: the row is loaded by dictation id, copied with one field changed and upserted
 * again. An unknown id therefore changes nothing and sends no notification.
 */
package torleza.repository

import com.lansalix.speechlive.sqldelight.QueuedDictationEntity
import com.lansalix.speechlive.sqldelight.QueuedDictationQueries
import torleza.entity.DictationState
import torleza.entity.QueuedDictation
import torleza.entity.UploadState
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import util.log.Logger
import kotlin.coroutines.CoroutineContext

class SqlDelightUploadQueueRepository(
    private val mainContext: CoroutineContext,
    private val uploadQueueQueries: QueuedDictationQueries,
    private val logger: Logger,
) : UploadQueueRepository {

    /**
     * A plain mutable set with no locking, so a listener added twice is held once. The
     * notification coroutines iterate over it on mainContext.
     */
    private val listeners: MutableSet<UploadingQueueListener> = mutableSetOf()

    override suspend fun addDictationToUploadQueue(queuedDictation: QueuedDictation) {
        upsert(queuedDictation)
    }

    override suspend fun changeUploadState(dictationId: String, state: UploadState) {
        getQueuedDictationById(dictationId)?.let {
            upsert(it.copy(uploadStateId = state.id))
        }
    }

    override suspend fun changeRetryCount(dictationId: String, retryCount: Int) {
        getQueuedDictationById(dictationId)?.let {
            upsert(it.copy(retryCount = retryCount))
        }
    }

    override suspend fun getAllDictationsInTheQueue(): List<QueuedDictation> =
        uploadQueueQueries.selectAll().executeAsList().map { it.toQueuedDictation() }

    override suspend fun getAllDictationsInTheQueueOrderedByCreatedDate(): List<QueuedDictation> =
        uploadQueueQueries.selectAllOrderedByCreatedDate().executeAsList().map { it.toQueuedDictation() }

    override suspend fun deleteDictationFromQueue(dictationId: String) {
        uploadQueueQueries.deleteByDictationId(dictationId)
        // Listeners see the queue as it is when this coroutine runs, which may include later
        // writes. The whole queue is queried once per listener.
        GlobalScope.launch(mainContext) {
            listeners.forEach { it.onUploadinQueueChanged(getAllDictationsInTheQueue()) }
        }
    }

    override fun subscribeToQueue(listener: UploadingQueueListener) {
        listeners.add(listener)
    }

    override fun unsubscribeFromQueue(listener: UploadingQueueListener) {
        listeners.remove(listener)
    }

    override suspend fun getQueuedDictationById(dictationId: String): QueuedDictation? =
        uploadQueueQueries.selectByDictationId(dictationId).executeAsOneOrNull()?.toQueuedDictation()

    /**
     * No created timestamp is passed here, although toQueuedDictation reads createdMillisecondsUtc
     * back from the row.
     */
    private suspend fun upsert(dictation: QueuedDictation) {
        uploadQueueQueries.upsertUploadQueue(
            dictationId = dictation.dictationId,
            targetState = dictation.targetState.id.toLong(),
            speechRecognitionLanguageCode = dictation.speechRecognitionLanguageCode,
            teamId = dictation.teamId,
            uploadState = dictation.uploadStateId.toLong(),
            retryCount = dictation.retryCount.toLong(),
            numberOfSpeakers = dictation.numberOfSpeakers.toLong(),
        )
        // The caller returns before any listener is told, and a failure inside this coroutine does
        // not reach the caller.
        GlobalScope.launch(mainContext) {
            listeners.forEach { it.onUploadinQueueChanged(getAllDictationsInTheQueue()) }
        }
    }

    /**
     * The target state is stored as its id and rebuilt with DictationState.fromId, while the
     * upload state stays a raw Int id.
     */
    private fun QueuedDictationEntity.toQueuedDictation(): QueuedDictation = QueuedDictation(
        dictationId = dictationId,
        targetState = DictationState.fromId(targetState.toInt()),
        speechRecognitionLanguageCode = speechRecognitionLanguageCode,
        teamId = teamId,
        uploadStateId = uploadState.toInt(),
        retryCount = retryCount.toInt(),
        numberOfSpeakers = numberOfSpeakers.toInt(),
        createdMillisecondsUtc = createdMillisecondsUtc,
    )
}
