/*
 * Saves a dictation's pending edits and tries to send it to the server. The input is resolved to
 * an original and an optional working copy, both are checked against the repository, and the
 * working copy is merged into the original. The merged dictation is then given its state and kept
 * locally, or uploaded together with its new attachments, packed as one decrypted file or as an
 * archive. If no original can be found for a working copy, createLocalCopy turns the edits into a
 * separate new dictation. Merging happens before the network check, so it runs even offline.
 */
package torleza.usecase

import torleza.entity.Dictation
import torleza.entity.DictationFileCategory
import torleza.entity.DictationState
import torleza.repository.AttachmentRepository
import torleza.repository.DictationFilesRepository
import torleza.repository.DictationRepository
import login.usecase.GetCurrentUser
import prdm.entity.DictationPurgeInterval
import recorder.usecase.DecryptFile
import settings.entity.AppSettings
import util.analytics.error.ErrorReporter
import util.io.Directory
import util.io.FileArchiver
import util.log.Logger
import util.network.NetworkConnectivityMonitor
import util.time.TimeProvider

class SpeechExecEnterpriseSaveAllDictationChanges(
    private val getCurrentUser: GetCurrentUser,
    private val networkConnectivityMonitor: NetworkConnectivityMonitor,
    private val getOriginalDictationFromWorkingCopy: GetOriginalDictationFromWorkingCopy,
    private val getWorkingCopyFromOriginalDictation: GetWorkingCopyFromOriginalDictation,
    private val dictationRepository: DictationRepository,
    private val errorReporter: ErrorReporter,
    private val mergeWorkingCopyWithOriginal: MergeWorkingCopyWithOriginal,
    private val uploadNewDictation: UploadNewDictation,
    private val dictationFilesRepository: DictationFilesRepository,
    private val createDictationWorkingCopy: CreateDictationWorkingCopy,
    private val convertWorkingCopyToNewDictation: ConvertWorkingCopyToNewDictation,
    private val timeProvider: TimeProvider,
    private val appSettings: AppSettings,
    private val deleteLocalDictationData: DeleteLocalDictationData,
    private val attachmentRepository: AttachmentRepository,
    private val decryptFile: DecryptFile,
    private val fileArchiver: FileArchiver,
    private val tempDirectory: Directory,
    private val logger: Logger
) : SaveAllDictationChanges {

    /**
     * Returns one SaveAllDictationChanges.Output for each path. Only the Success cases of the
     * nested use cases continue; every other case returns early.
     */
    override suspend operator fun invoke(
        dictation: Dictation,
        targetState: DictationState,
        onUploadAttachmentsProgress: (uploadedFiles: Int, totalFiles: Int) -> Unit,
        onDeleteAttachmentsProgress: (deletedFiles: Int, totalFiles: Int) -> Unit,
        speechRecognitionLanguageCode: String,
        numberOfSpeakers: Int,
        teamId: String?,
    ): SaveAllDictationChanges.Output {
        val currentUser = getCurrentUser()

        // A null originalId marks the input as an original, whose working copy is looked up by id
        // and may be null. Otherwise the input is itself the working copy.
        val(originalDictation, originalWorkingCopyDictation) =
            if (dictation.originalId == null) {
                Pair(dictation, getWorkingCopyFromOriginalDictation(dictation.id))
            }
            else {
                val dictationWorkingCopy = dictation
                when (val output = getOriginalDictationFromWorkingCopy(dictationWorkingCopy)) {
                    is GetOriginalDictationFromWorkingCopy.Output.Success ->
                        Pair(output.original, dictationWorkingCopy)
                    // When the original cannot be resolved, the edits become a new dictation
                    // through createLocalCopy, and merging and uploading are skipped.
                    GetOriginalDictationFromWorkingCopy.Output.UnexpectedError ->
                        return createLocalCopy(dictationWorkingCopy)
                }
            }

        // Both records must exist before merging. A missing one is logged and reported, and the
        // call ends with UnexpectedError.
        val dictationInDb = dictationRepository.getDictation(originalDictation.id)
        if (dictationInDb == null) {
            logger.e("Original dictation ${originalDictation.id} does not exist in repository!")
            errorReporter.report("SaveAllDictationChanges: Original dictation does not exist in repository!")
            return SaveAllDictationChanges.Output.UnexpectedError
        }
        originalWorkingCopyDictation?.let { workingCopy ->
            val workingCopyInDb = dictationRepository.getDictation(workingCopy.id)
            if (workingCopyInDb == null) {
                logger.e("Working copy ${workingCopy.id} does not exist in repository!")
                errorReporter.report("SaveAllDictationChanges: Working copy does not exist in repository!")
                return SaveAllDictationChanges.Output.UnexpectedError
            }
        }

        // Without a working copy there is nothing to merge.
        val mergedDictation =
            if (originalWorkingCopyDictation == null) originalDictation
            else when (val mergeOutput = mergeWorkingCopyWithOriginal(originalWorkingCopyDictation)) {
                is MergeWorkingCopyWithOriginal.Output.Success -> mergeOutput.mergedDictation
                MergeWorkingCopyWithOriginal.Output.FileSystemError ->
                    return SaveAllDictationChanges.Output.FileSystemError
                MergeWorkingCopyWithOriginal.Output.UnexpectedError ->
                    return SaveAllDictationChanges.Output.UnexpectedError
            }

        // On this offline return the target state has not been applied, because stateAfterSaving
        // is only worked out below.
        if (networkConnectivityMonitor.getConnectionType() == NetworkConnectivityMonitor.ConnectionType.NONE) {
            logger.w("Network connection unavailable. New dictation will be saved only locally for now!")
            return SaveAllDictationChanges.Output.SavedLocally
        }

        // For example, "en_US" contains an underscore and yields TRANSCRIPTION_PENDING whatever
        // targetState is, while "en" keeps targetState.
        val stateAfterSaving: DictationState =
            if (speechRecognitionLanguageCode.contains("_")) {
                // An underscore in the language code means SpeechKit STT.
                logger.i("SpeechKit STT detected. Dictation will be saved in TRANSCRIPTION_PENDING state.")
                DictationState.TRANSCRIPTION_PENDING
            }
            else {
                targetState
            }
        logger.i("Setting local dictation state to target: $stateAfterSaving")
        val mergedDictationWithStateAfterSaving = mergedDictation.copy(stateId = stateAfterSaving.id)
        // A dictation that ends up in RECORDING_SUSPENDED is stored locally with that state and
        // the call returns SavedAndUploaded without calling uploadNewDictation.
        if (stateAfterSaving.id == DictationState.RECORDING_SUSPENDED.id) {
            dictationRepository.updateOrAddDictation(mergedDictationWithStateAfterSaving)
            return SaveAllDictationChanges.Output.SavedAndUploaded
        }


        logger.i("Uploading new dictation")
        logger.i("Getting audio file")
        // If the audio file is missing, the call returns SavedLocally before the new state is
        // written to the repository.
        val audioFile = dictationFilesRepository.getAudioFile(mergedDictationWithStateAfterSaving)
        if (!audioFile.exists) {
            logger.w("No audio file found! New dictation will be saved only locally for now!")
            return SaveAllDictationChanges.Output.SavedLocally
        }
        // The user fetched at the start is only checked here, so a null user still lets the merge
        // and the earlier local saves happen.
        if (currentUser == null) {
            logger.w("Could not get current user! New dictation will be saved only locally for now!")
            return SaveAllDictationChanges.Output.UnexpectedError
        }

        // Process attachments
        val attachments = attachmentRepository.getAttachments(mergedDictationWithStateAfterSaving.id)
        // Only ATTACHMENT files with a zero upload time are sent. For example, three attachments
        // with one already uploaded leave two, which takes the archive branch.
        val attachmentsToUpload = attachments.filter { it.category == DictationFileCategory.ATTACHMENT && it.uploadedMillisecondsUtc == 0L }
        val attachmentFile =
            if (attachmentsToUpload.isEmpty()) // No attachments
                null
            else if (attachmentsToUpload.size == 1) {
                // A single attachment
                dictationFilesRepository.getAttachmentFile(attachmentsToUpload[0])
                    .let { decryptFile(it) }
                tempDirectory.childFile(attachmentsToUpload[0].name)
            }
            else {
                // Multiple attachments
                val tempAttachmentsDirectory = tempDirectory.childDirectory(dictation.audioFileNameWithoutExtension)
                tempAttachmentsDirectory.create()
                attachmentsToUpload.forEach {
                    val attachmentFile = dictationFilesRepository.getAttachmentFile(it)
                    decryptFile(attachmentFile)
                    val tmpFile = tempDirectory.childFile(it.name)
                    // When childFile returns null, that attachment is left out of the archive
                    // without any error.
                    tmpFile?.copy(tempAttachmentsDirectory.childFile(it.name).absolutePath)
                }
                logger.i("Archiving attachments: ${tempAttachmentsDirectory.children.map { it.name }} ")
                // The archive result becomes attachmentFile. A null result ends the call with
                // FileSystemError, and the temp folder is not removed here.
                fileArchiver.archive(tempAttachmentsDirectory.absolutePath, overwriteExisting = true)
                    ?: run {
                        logger.e("Archiving attachments failed! New dictation will be saved only locally for now!")
                        return SaveAllDictationChanges.Output.FileSystemError
                    }
            }

        // A null attachmentFile means the upload carries no attachment.
        val dictationUploadOutput = uploadNewDictation(mergedDictationWithStateAfterSaving, 5, speechRecognitionLanguageCode, numberOfSpeakers, attachmentFile)
        // Any output other than Success stores the merged dictation as RECORDING_SUSPENDED, so a
        // later call with that state takes the early local-save branch above.
        if (dictationUploadOutput !is UploadNewDictation.Output.Success) {
            logger.e("Uploading failed, new dictation will be saved only locally for now!")
            val mergedDictationWithServerError =
                mergedDictationWithStateAfterSaving.copy(stateId = DictationState.RECORDING_SUSPENDED.id)
            dictationRepository.updateOrAddDictation(mergedDictationWithServerError)
            return SaveAllDictationChanges.Output.SavedLocally
        }
        // Success
        val mergedDictationUploaded = dictationUploadOutput.dictation
        // The stored record is built from the dictation returned by the upload, not from the local
        // merge, and is stamped with the current UTC milliseconds.
        val newMergedDictation = mergedDictationUploaded.copy(uploadedMillisecondsUtc = timeProvider.millisecondsUtc)
        dictationRepository.updateOrAddDictation(newMergedDictation)

        // The uploaded name is recorded first. Local data is deleted only after the uploaded
        // record has been written, and only when the purge setting parses to DELETE_AFTER_SENDING.
        appSettings.seeLastUploadedDictationName = mergedDictationUploaded.audioFileName
        if (DictationPurgeInterval.fromString(appSettings.purgeInterval) == DictationPurgeInterval.DELETE_AFTER_SENDING) {
            deleteLocalDictationData(mergedDictationUploaded.id)
        }
        return SaveAllDictationChanges.Output.SavedAndUploaded
    }

    /**
     * invoke passes in the working copy whose original could not be found. A fresh working copy is
     * made from it and then converted into a new dictation. A FileSystemError from either step
     * stops the process, and success returns the new dictation inside ChangesSavedToNewDictation.
     */
    private suspend fun createLocalCopy(originalDictation: Dictation): SaveAllDictationChanges.Output {
        val dictationWorkingCopy =
            when (val copyOutput = createDictationWorkingCopy(originalDictation)) {
                is CreateDictationWorkingCopy.Output.Success -> copyOutput.dictationWorkingCopy
                CreateDictationWorkingCopy.Output.FileSystemError ->
                    return SaveAllDictationChanges.Output.FileSystemError
            }
        val newLocalDictation =
            when (val convertOutput = convertWorkingCopyToNewDictation(dictationWorkingCopy)) {
                is ConvertWorkingCopyToNewDictation.Output.Success -> convertOutput.newDictation
                ConvertWorkingCopyToNewDictation.Output.FileSystemError ->
                    return SaveAllDictationChanges.Output.FileSystemError
            }
        return SaveAllDictationChanges.Output.ChangesSavedToNewDictation(newLocalDictation)
    }
}
