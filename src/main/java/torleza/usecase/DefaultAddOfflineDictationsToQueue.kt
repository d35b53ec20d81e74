/*
 * Finds the current user's dictations that have never been uploaded and have no originalId, and
 * orders them oldest first by creation time. Each one that is not already in the upload queue is
 * handed to AddToUploadQueue with a RECORDING_SUSPENDED target state, an empty language code and
 * one speaker. Nothing happens when there is no current user.
 */
package torleza.usecase

import torleza.entity.DictationState
import torleza.repository.DictationRepository
import torleza.repository.UploadQueueRepository
import login.usecase.GetCurrentUser
import util.log.Logger

class DefaultAddOfflineDictationsToQueue(
    private val getCurrentUser: GetCurrentUser,
    private val dictationRepository: DictationRepository,
    private val addToUploadQueue: AddToUploadQueue,
    private val uploadQueueRepository: UploadQueueRepository,
    private val logger: Logger
) : AddOfflineDictationsToQueue {

    override suspend operator fun invoke() {
        logger.i("Starting offline dictations adding to queue...")
        // A null user ends the run before any repository access.
        val user = getCurrentUser() ?: return

        dictationRepository
            .getDictations(user.id)
            .filter { it.uploadedMillisecondsUtc == 0L && it.originalId == null }
            .sortedBy {
                // A zero UTC create time falls back to the local creation time, so a record with
                // UTC 0 and local 500 sorts as 500.
                if (it.createDateTimeMillisecondsUtc != 0L) {
                    it.createDateTimeMillisecondsUtc
                } else {
                    it.createdMillisecondsLocal
                }
            }
            .also {
                logger.i("${it.size} dictations found to upload.")
            }
            .forEach { dictation ->
                // Add only if dictation does not exist on the queue
                val storedQueuedDictation =
                    uploadQueueRepository.getQueuedDictationById(dictation.id)

                // Skipping ids that are already queued leaves any existing entry untouched,
                // including one that is mid-upload.
                if (storedQueuedDictation == null) {
                    addToUploadQueue(
                        dictationId = dictation.id,
                        targetState = DictationState.RECORDING_SUSPENDED,
                        speechRecognitionLanguageCode = "",
                        numberOfSpeakers = 1
                    )
                }
            }
    }
}
