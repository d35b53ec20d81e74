/*
 * Puts a dictation into the upload queue. It loads the dictation, merges any working copy back
 * into it, then writes a fresh QUEUED entry. An existing entry for the same id is deleted and
 * replaced unless its state is UPLOADING, in which case the call returns without adding. Merge
 * failures are only logged and never stop queuing. An unknown id is logged as an error and nothing
 * is queued.
 */
package torleza.usecase

import torleza.entity.DictationState
import torleza.entity.QueuedDictation
import torleza.entity.UploadState
import torleza.repository.DictationRepository
import torleza.repository.UploadQueueRepository
import util.log.Logger

class DefaultAddToUploadQueue(
    val uploadQueueRepository: UploadQueueRepository,
    val dictationRepository: DictationRepository,
    val getOriginalDictationFromWorkingCopy: GetOriginalDictationFromWorkingCopy,
    val createDictationWorkingCopy: CreateDictationWorkingCopy,
    val getWorkingCopyFromOriginalDictation: GetWorkingCopyFromOriginalDictation,
    val mergeWorkingCopyWithOriginal: MergeWorkingCopyWithOriginal,
    val logger: Logger
) : AddToUploadQueue {
    override suspend operator fun invoke(
        dictationId: String,
        targetState: DictationState,
        speechRecognitionLanguageCode: String,
        numberOfSpeakers: Int,
        teamId: String?
    ) {
        val originalDictation = dictationRepository.getDictation(dictationId)
        logger.i("The dictation: $originalDictation added to queue with parameters: targetState: $targetState, speechRecognitionLanguageCode: $speechRecognitionLanguageCode, teamId: $teamId")

        originalDictation?.let { dictation ->
            logger.i("The dictation will be added to upload queue: $dictation")
            // The working copy is looked up by the original's id. Null means none exists, and the
            // merge step is skipped.
            val workingCopy = getWorkingCopyFromOriginalDictation(dictation.id)
            workingCopy?.also {
                // Errors from the merge are logged only, and queuing continues either way.
                when (val result = mergeWorkingCopyWithOriginal(it)) {
                    is MergeWorkingCopyWithOriginal.Output.Success -> {
                        /* Nothing */
                    }
                    MergeWorkingCopyWithOriginal.Output.FileSystemError ->
                        logger.e("File System Error while merging")
                    MergeWorkingCopyWithOriginal.Output.UnexpectedError -> logger.e("Unexpected Error while merging")
                }
            }

            // Built before the duplicate check and used only if that check does not return early.
            // Its upload state starts as the QUEUED id.
            val queuedDictation = QueuedDictation(
                dictationId,
                targetState,
                speechRecognitionLanguageCode,
                teamId,
                UploadState.QUEUED.id,
                0,
                numberOfSpeakers
            )
            val storedQueuedDictation = uploadQueueRepository.getQueuedDictationById(dictationId)
            storedQueuedDictation?.also {
                logger.i("the same dictation is in the queue: $it")
                if (it.uploadState == UploadState.UPLOADING) {
                    logger.w("dictation status is uploading so it won't be added to queue again")
                    // Returning here exits invoke entirely and leaves the in-progress entry
                    // untouched.
                    return
                } else {
                    logger.i("dictation status is not uploading. it will be deleted to re-addition")
                    // The old entry is removed before re-adding, so the stored entry is replaced
                    // by one with this call's parameters.
                    uploadQueueRepository.deleteDictationFromQueue(dictationId)
                }
            }
            uploadQueueRepository.addDictationToUploadQueue(queuedDictation)
            logger.i("dictation added to upload queue")
        } ?: logger.e("Dictation with id:$dictationId does not exist in repository. Can not be added to queue")
    }
}
