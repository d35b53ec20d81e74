/*
 * Suspending storage for queued dictations keyed by dictation id: list all entries (optionally
 * ordered by creation date), fetch one or nothing, add, update upload state or retry count, and
 * delete. Listener registration is non-suspending.
 */
package torleza.repository

import torleza.entity.QueuedDictation
import torleza.entity.UploadState

interface UploadQueueRepository {

    suspend fun getAllDictationsInTheQueue(): List<QueuedDictation>

    suspend fun getAllDictationsInTheQueueOrderedByCreatedDate(): List<QueuedDictation>

    suspend fun getQueuedDictationById(dictationId: String): QueuedDictation?

    suspend fun addDictationToUploadQueue(queuedDictation: QueuedDictation)

    suspend fun changeUploadState(dictationId: String, state: UploadState)

    suspend fun changeRetryCount(dictationId: String, retryCount: Int)

    suspend fun deleteDictationFromQueue(dictationId: String)

    fun subscribeToQueue(listener: UploadingQueueListener)

    fun unsubscribeFromQueue(listener: UploadingQueueListener)
}
