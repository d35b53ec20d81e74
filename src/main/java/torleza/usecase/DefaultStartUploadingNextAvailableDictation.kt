/*
 * Uploads queued dictations one at a time. invoke reads the queue in created-date order. It stops
 * if no user is logged in or if any entry is already UPLOADING. Otherwise it hands the first
 * QUEUED entry owned by the current user to upload. upload marks that entry UPLOADING and runs
 * saveAllDictationChanges with the options stored on the entry. It then maps the Output to a queue
 * removal, a new upload state, or a re-queued copy. Both the missing-dictation path and upload
 * call invoke again, so processing continues until no QUEUED entry owned by the current user
 * remains.
 */
package torleza.usecase

import torleza.entity.Dictation
import torleza.entity.UploadState
import torleza.entity.QueuedDictation
import torleza.repository.DictationRepository
import torleza.repository.UploadQueueRepository
import torleza.usecase.SaveAllDictationChanges.Output
import login.usecase.GetCurrentUser
import util.log.Logger

class DefaultStartUploadingNextAvailableDictation(
    val getCurrentUser: GetCurrentUser,
    val uploadQueueRepository: UploadQueueRepository,
    val dictationRepository: DictationRepository,
    val saveAllDictationChanges: SaveAllDictationChanges,
    val addToUploadQueue: AddToUploadQueue,
    val getWorkingCopyFromOriginalDictation: GetWorkingCopyFromOriginalDictation,
    val logger: Logger
) : StartUploadingNextAvailableDictation {

    override suspend operator fun invoke() {
        val currentUser = getCurrentUser()
        if (currentUser == null) {
            logger.e("No user logged in, not starting upload")
            return
        }

        val dictationsInQueue = uploadQueueRepository.getAllDictationsInTheQueueOrderedByCreatedDate()
        logger.i("All dictations in the queue: $dictationsInQueue")

        // Any UPLOADING entry stops this call, even one owned by another user, so at most one
        // upload is started from here at a time.
        val isDictationUploading = dictationsInQueue.any { it.uploadState == UploadState.UPLOADING }
        if (isDictationUploading) {
            logger.i("There is already a dictation being uploaded")
            return
        }

        // Upload the first queued dictation that exists and belongs to the current user
        for (queuedDictation in dictationsInQueue) {
            // Entries in SAVED_LOCALLY, FAILED_AFTER_RETRIES or any failure state are skipped, so
            // this scan never picks them up again.
            if (queuedDictation.uploadState != UploadState.QUEUED) continue

            val dictation = dictationRepository.getDictation(queuedDictation.dictationId)
            if (dictation == null) {
                logger.w("Could not find dictation with id ${queuedDictation.dictationId}. Removing from queue")
                uploadQueueRepository.deleteDictationFromQueue(queuedDictation.dictationId)
                // The list in hand is stale after the delete, so the scan restarts from a fresh
                // read instead of continuing the loop.
                invoke()
                return
            }

            if (dictation.authorId != currentUser.id) {
                logger.w("Dictation with id ${dictation.id} is not owned by the current user. Skipping upload")
                // Entries of other users stay in the queue unchanged and are only considered when
                // that user is the current one.
                continue
            }

            upload(queuedDictation, dictation)
            return
        }
    }

    private suspend fun upload(
        queuedDictation: QueuedDictation,
        dictation: Dictation
    ) {
        logger.i("dictation started uploading: $dictation")
        logger.i("Upload state is set to: UPLOADING")
        // This is set before saving so that any invoke running meanwhile, including the recursive
        // one, sees an upload in progress and returns.
        uploadQueueRepository.changeUploadState(queuedDictation.dictationId, UploadState.UPLOADING)

        // Both progress callbacks are no-ops, so only the final Output drives the queue update.
        val result = saveAllDictationChanges(
            dictation = dictation,
            targetState = queuedDictation.targetState,
            onUploadAttachmentsProgress = { _, _ -> },
            onDeleteAttachmentsProgress = { _, _ -> },
            speechRecognitionLanguageCode = queuedDictation.speechRecognitionLanguageCode,
            numberOfSpeakers = queuedDictation.numberOfSpeakers,
            teamId = queuedDictation.teamId
        )
        logger.i("result for uploading: $result")

        when (result) {
            is Output.SavedAndUploaded -> {
                uploadQueueRepository.deleteDictationFromQueue(queuedDictation.dictationId)
            }

            is Output.SavedLocally -> {
                // Example: retryCount 0 becomes 1, which is at most 2, so the state is
                // SAVED_LOCALLY. retryCount 2 becomes 3, which exceeds 2, so the state is
                // FAILED_AFTER_RETRIES. The new count is stored in both cases.
                val newRetryCount = queuedDictation.retryCount + 1
                if (newRetryCount <= 2) {
                    logger.i("Upload state is set to: SAVED_LOCALLY with retry count $newRetryCount")
                    uploadQueueRepository.changeUploadState(queuedDictation.dictationId, UploadState.SAVED_LOCALLY)
                } else {
                    logger.i("Upload state is set to: FAILED_AFTER_RETRIES with retry count $newRetryCount")
                    uploadQueueRepository.changeUploadState(queuedDictation.dictationId, UploadState.FAILED_AFTER_RETRIES)
                }
                uploadQueueRepository.changeRetryCount(queuedDictation.dictationId, newRetryCount)

            }

            is Output.ChangesSavedToNewDictation -> {
                // Changes were saved to a copy, so the original entry is removed from the queue
                // and the copy is queued for upload instead
                uploadQueueRepository.deleteDictationFromQueue(queuedDictation.dictationId)
                // The copy keeps the original entry's target state, language code, speaker count
                // and team.
                addToUploadQueue(
                    dictationId = result.dictationCopy.id,
                    targetState = queuedDictation.targetState,
                    speechRecognitionLanguageCode = queuedDictation.speechRecognitionLanguageCode,
                    numberOfSpeakers = queuedDictation.numberOfSpeakers,
                    teamId = queuedDictation.teamId,
                )
            }

            // never retry it automatically
            is Output.AssigningToTranscriptionistFailed -> {
                // This state is not QUEUED, so the scan in invoke passes over it from now on.
                logger.i("Upload state is set to: ASSIGNING_TO_TRANSCRIPTIONIST_FAILED")
                uploadQueueRepository.changeUploadState(
                    queuedDictation.dictationId,
                    UploadState.ASSIGNING_TO_TRANSCRIPTIONIST_FAILED
                )
            }

            is Output.SendingToSpeechRecognitionFailed -> {
                logger.i("Upload state is set to: SENDING_TO_SPEECH_RECOGNITION_FAILED")
                uploadQueueRepository.changeUploadState(
                    queuedDictation.dictationId,
                    UploadState.SENDING_TO_SPEECH_RECOGNITION_FAILED
                )
            }

            is Output.SendingToTranscriptionServiceFailed -> {
                logger.i("Upload state is set to: SENDING_TO_TRANSCRIPTION_SERVICE_FAILED")
                uploadQueueRepository.changeUploadState(
                    queuedDictation.dictationId,
                    UploadState.SENDING_TO_TRANSCRIPTION_SERVICE_FAILED
                )
            }

            is Output.FileSystemError -> {
                // FileSystemError and UnexpectedError both end in UNRECOVERABLE_ERROR, so only the
                // logged result tells them apart.
                logger.i("Upload state is set to: UNRECOVERABLE_ERROR")
                uploadQueueRepository.changeUploadState(queuedDictation.dictationId, UploadState.UNRECOVERABLE_ERROR)
            }

            is Output.UnexpectedError -> {
                logger.i("Upload state is set to: UNRECOVERABLE_ERROR")
                uploadQueueRepository.changeUploadState(queuedDictation.dictationId, UploadState.UNRECOVERABLE_ERROR)
            }
        }

        // Every branch above either deletes the handled entry or sets a state other than QUEUED,
        // so the next pass cannot pick the same entry again.
        invoke()
    }
}
