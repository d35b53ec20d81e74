package torleza.usecase

import torleza.entity.UploadState
import torleza.repository.UploadQueueRepository
import util.log.Logger

/**
 * Sets the upload state of every dictation in the upload queue that is in the
 * [UploadState.UPLOADING], [UploadState.SAVED_LOCALLY] or [UploadState.EDITING] state
 * back to [UploadState.QUEUED].
 */
class DefaultResetDictationUploadQueueState(
    private val uploadQueueRepository: UploadQueueRepository,
    private val logger: Logger,
): ResetDictationUploadQueueState {

    override suspend fun invoke() {
        // Dictations left mid-upload, saved locally or being edited, for example when the previous
        // session ended abruptly, are put back in the queue so they will be picked up again.
        val interruptedDictations = uploadQueueRepository.getAllDictationsInTheQueue()
            .filter { it.uploadState == UploadState.UPLOADING
                    || it.uploadState == UploadState.SAVED_LOCALLY
                    || it.uploadState == UploadState.EDITING
            }
        logger.i("Interrupted dictations: $interruptedDictations")
        for (dictation in interruptedDictations) {
            // Entries already queued or in any other state are untouched; an empty queue makes
            // this a no-op.
            uploadQueueRepository.changeUploadState(dictation.dictationId, UploadState.QUEUED)
        }
    }
}
