/*
 * Decides how a dictation may be opened and returns one Output variant: read-write, read-only with
 * a reason, or not at all. The checks run in a fixed order, and the first one that fails returns:
 * an upload in progress, no current user, a suspended subscription, a missing audio file that
 * cannot be fixed, a failed download, a remote state that is not editable, and a recording in
 * progress that this user or working copy does not own. Only when every check passes does it reuse
 * the local working copy or create a new one. In both of those cases, a dictation waiting in the
 * upload queue is moved to the editing state.
 */
package torleza.usecase

import torleza.entity.Dictation
import torleza.entity.DictationState
import torleza.entity.QueuedDictation
import torleza.entity.UploadState
import torleza.repository.DictationFilesRepository
import torleza.repository.UploadQueueRepository
import login.entity.SubscriptionState
import login.usecase.GetCurrentUser
import util.log.Logger

class DefaultPrepareDictationForOpen(
    private val getDictationWorkingCopy: GetWorkingCopyFromOriginalDictation,
    private val createDictationWorkingCopy: CreateDictationWorkingCopy,
    private val dictationFilesRepository: DictationFilesRepository,
    private val getCurrentUser: GetCurrentUser,
    private val checkDictationIsEditable: CheckDictationIsEditable,
    private val uploadQueueRepository: UploadQueueRepository,
    private val fixWrongNamedAudioFile: FixWrongNamedAudioFile,
    private val logger: Logger
) : PrepareDictationForOpen {

    override suspend operator fun invoke(
        originalDictation: Dictation,
        downloadDictationFilesOutput: DownloadDictationFiles.Output
    ): PrepareDictationForOpen.Output {
        logger.i("Preparing dictation for open: $originalDictation")

        // The queue entry is read only once, here. It is reused at the end to switch a QUEUED
        // entry to EDITING, so the later check sees the state as it was at the start.
        val queuedDictation: QueuedDictation? = uploadQueueRepository.getQueuedDictationById(originalDictation.id)
        val isDictationUploading: Boolean = queuedDictation?.uploadState == UploadState.UPLOADING
        if(isDictationUploading) {
            logger.i("Dictation is uploading. Dictation can not be opened")
            return PrepareDictationForOpen.Output.DictationUploading
        }

        // The user must be known before the subscription test, which reads the user's state. A
        // null user ends the flow with UserNotAuthenticated.
        val currentUser = getCurrentUser() ?: return PrepareDictationForOpen.Output.UserNotAuthenticated

        // A suspended subscription only allows opening the dictation in read only mode.
        if (currentUser.subscriptionStateEnum == SubscriptionState.SUSPENDED) {
            logger.w("Dictation can only be opened as read-only due to suspended account.")
            return PrepareDictationForOpen.Output.ReadOnlyDueToSuspendedAccount(originalDictation)
        }

        val originalAudioFile = dictationFilesRepository.getAudioFile(originalDictation)
        // When the audio file is absent, the code tries to fix it. Any result other than
        // Unavailable lets the flow go on, and the file is not read again.
        if(!originalAudioFile.exists) {
            logger.e("Audio file not found!")
            val fixAudioFile = fixWrongNamedAudioFile(originalDictation)
            if(fixAudioFile == FixWrongNamedAudioFile.Output.Unavailable) {
                return PrepareDictationForOpen.Output.Unavailable
            }
        }

        // The earlier checks use the local original dictation. Every check from here on uses the
        // dictation returned by the download, so a failed download falls back to read-only with
        // the original.
        if (downloadDictationFilesOutput !is DownloadDictationFiles.Output.Success) {
            logger.w("Dictation can only be opened as read-only due to download error.")
            return PrepareDictationForOpen.Output.ReadOnlyDueToDownloadError(originalDictation)
        }

        val upstreamDictation = downloadDictationFilesOutput.dictation

        if (!checkDictationIsEditable(upstreamDictation)) {
            logger.i("Dictation is in a read-only state: ${upstreamDictation.state}")
            return PrepareDictationForOpen.Output.ReadOnlyDueToRemoteLocking(upstreamDictation)
        }

        // This lookup comes before the recording check because that check and the restore step
        // below both depend on whether a local working copy exists.
        val existingWorkingCopy: Dictation? = getDictationWorkingCopy(upstreamDictation.id)

        if (upstreamDictation.state == DictationState.RECORDING_IN_PROGRESS) {
            logger.i("The remote dictation has a recording in progress.")

            if (existingWorkingCopy != null) {
                // If the hashes differ, the local copy and the remote dictation no longer match,
                // so editing is refused even though a working copy exists.
                if(existingWorkingCopy.originalMetadataFileHash != upstreamDictation.originalMetadataFileHash) {
                    logger.w("The local working copy and the remote dictation have diverged, the dictation can only be opened in read only mode.")
                    return PrepareDictationForOpen.Output.ReadOnlyDueToRemoteLocking(upstreamDictation)
                }
            }
            else { // No local working copy: only the user who last modified the dictation may continue the recording.
                if (upstreamDictation.lastModifiedByUserId != currentUser.id) {
                    logger.w("Another user (${upstreamDictation.lastModifiedByUserId}) already has a recording in progress for this dictation. It can only be opened as read-only.")
                    return PrepareDictationForOpen.Output.ReadOnlyDueToRemoteLocking(upstreamDictation)
                }
            }
        }

        // Restore existing working copy.
        if (existingWorkingCopy != null) {
            logger.i("Recovered an existing working copy for this dictation.")

            // An UPLOADING entry never reaches this point because of the early return, and a null
            // entry is skipped by the safe call. Only a QUEUED entry is changed.
            if(queuedDictation?.uploadState == UploadState.QUEUED) {
                uploadQueueRepository.changeUploadState(queuedDictation.dictationId, UploadState.EDITING)
                logger.i("Dictation is in the uploading queue. State changed to editing. Dictation can be opened as read-write.")
            }

            return PrepareDictationForOpen.Output.RecoveredWorkingCopy(upstreamDictation, existingWorkingCopy)
        }

        logger.i("This dictation has no working copy yet.")

        // Create working copy.
        return when (val createWorkingCopyOutput = createDictationWorkingCopy(upstreamDictation)) {
            CreateDictationWorkingCopy.Output.FileSystemError -> {
                PrepareDictationForOpen.Output.FileSystemError
            }

            is CreateDictationWorkingCopy.Output.Success -> {

                logger.i("Dictation can be opened as read-write.")

                // This is the same queue update as in the recovery branch. It runs only after the
                // copy exists, so a failed creation leaves the entry QUEUED.
                if(queuedDictation?.uploadState == UploadState.QUEUED) {
                    uploadQueueRepository.changeUploadState(queuedDictation.dictationId, UploadState.EDITING)
                    logger.i("Dictation is in the uploading queue. State changed to editing. Dictation can be opened as read-write.")
                }

                PrepareDictationForOpen.Output.ReadWrite(
                    upstreamDictation,
                    createWorkingCopyOutput.dictationWorkingCopy
                )
            }
        }
    }
}
