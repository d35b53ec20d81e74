/*
 * Uploads every locally stored dictation of the current user that has not yet been uploaded,
 * oldest first, one at a time through SaveAllDictationChanges. Progress is reported before each
 * item. The first result other than SavedAndUploaded stops the loop and is mapped to a failure
 * output. Dictations already handled by then stay uploaded.
 */
package torleza.usecase

import torleza.entity.Dictation
import torleza.entity.DictationState
import torleza.repository.DictationRepository
import login.usecase.GetCurrentUser
import util.log.Logger

class DefaultUploadOfflineDictations(
    private val getCurrentUser: GetCurrentUser,
    private val dictationRepository: DictationRepository,
    private val saveAllDictationChanges: SaveAllDictationChanges,
    private val logger: Logger,
) : UploadOfflineDictations {
    override suspend fun invoke(onProgress: (Int, Int) -> Unit): UploadOfflineDictations.Output {
        logger.i("Starting upload...")
        val currentUser = getCurrentUser()
            ?: return UploadOfflineDictations.Output.UserNotAuthenticated
        // Keeps dictations whose upload timestamp is still zero and that have no originalId, then
        // orders them by local creation time.
        val dictationsToUpload = dictationRepository.getDictations(currentUser.id)
            .filter { dictation ->
                dictation.uploadedMillisecondsUtc == 0L && dictation.originalId == null
            }
            .sortedBy(Dictation::createdMillisecondsLocal)
        val total = dictationsToUpload.count()
        logger.i("$total dictations found to upload.")
        // With no matching dictations the loop never runs, onProgress is never called, and Success
        // is returned.
        dictationsToUpload.forEachIndexed { index, dictation ->
            val current = index + 1
            logger.i("Uploading dictation $current of $total...")
            // Counts are one-based, so three dictations report (1,3), (2,3), (3,3), each before
            // its own save.
            onProgress(current, total)
            // Each dictation is saved in the RECORDING_SUSPENDED state with two callbacks that
            // ignore their arguments.
            when (saveAllDictationChanges(
                dictation,
                DictationState.RECORDING_SUSPENDED,
                { _, _ -> },
                { _, _ -> },
                "",
                1,
            )) {
                // Only SavedAndUploaded lets the loop continue. FileSystemError keeps its own
                // output, and every other result, including local-only saves, becomes
                // UnexpectedError.
                SaveAllDictationChanges.Output.SavedLocally -> return UploadOfflineDictations.Output.UnexpectedError
                is SaveAllDictationChanges.Output.ChangesSavedToNewDictation -> return UploadOfflineDictations.Output.UnexpectedError
                SaveAllDictationChanges.Output.SavedAndUploaded -> { /* Continue to the next dictation */
                }
                SaveAllDictationChanges.Output.FileSystemError -> return UploadOfflineDictations.Output.FileSystemError
                SaveAllDictationChanges.Output.UnexpectedError -> return UploadOfflineDictations.Output.UnexpectedError
                SaveAllDictationChanges.Output.SendingToTranscriptionServiceFailed -> return UploadOfflineDictations.Output.UnexpectedError
                SaveAllDictationChanges.Output.SendingToSpeechRecognitionFailed -> return UploadOfflineDictations.Output.UnexpectedError
                SaveAllDictationChanges.Output.AssigningToTranscriptionistFailed -> return UploadOfflineDictations.Output.UnexpectedError
            }
        }
        return UploadOfflineDictations.Output.Success
    }
}
