/*
 * Saves a dictation's pending changes on the device and pushes them to the server. When the server
 * copy cannot be updated safely, the changes go into a new local dictation instead. The entry
 * point first resolves the original and working-copy pair and merges them into one dictation to
 * save. It then takes one of two branches: a dictation that was never uploaded is uploaded whole,
 * while an uploaded one is compared with the server's properties and audio hash and updated step
 * by step. Each server update returns a fresh metadata hash, which is copied into the dictation
 * before the next call. Afterwards, attachments are synced and the dictation may be sent to speech
 * recognition or the transcription service and assigned to a team, with every outcome mapped to an
 * Output value.
 */
package torleza.usecase

import torleza.usecase.SaveAllDictationChanges.Output
import torleza.dictationapi.DictationApi
import torleza.entity.Attachment
import torleza.entity.Dictation
import torleza.entity.DictationFileCategory
import torleza.entity.DictationState
import torleza.repository.AttachmentRepository
import torleza.repository.DictationFilesRepository
import torleza.repository.DictationRepository
import kotlinx.coroutines.withContext
import login.entity.User
import login.usecase.GetCurrentUser
import recorder.usecase.DecryptFile
import settings.entity.AppSettings
import util.Failure
import util.analytics.error.ErrorReporter
import util.ioDispatcher
import util.log.Logger
import util.network.ClientError
import util.network.NetworkConnectivityMonitor
import util.network.NetworkConnectivityMonitor.ConnectionType

/**
 * Has no mutable state of its own; everything it reads or writes goes through the injected
 * repositories, the API and the other use cases.
 */
class DefaultSaveAllDictationChanges(
    private val getCurrentUser: GetCurrentUser,
    private val networkConnectivityMonitor: NetworkConnectivityMonitor,
    private val dictationApi: DictationApi,
    private val dictationRepository: DictationRepository,
    private val dictationFilesRepository: DictationFilesRepository,
    private val attachmentRepository: AttachmentRepository,
    private val logger: Logger,
    private val generateDictationFileHash: GenerateDictationFileHash,
    private val mergeWorkingCopyWithOriginal: MergeWorkingCopyWithOriginal,
    private val getOriginalDictationFromWorkingCopy: GetOriginalDictationFromWorkingCopy,
    private val getWorkingCopyFromOriginalDictation: GetWorkingCopyFromOriginalDictation,
    private val createDictationWorkingCopy: CreateDictationWorkingCopy,
    private val convertWorkingCopyToNewDictation: ConvertWorkingCopyToNewDictation,
    private val uploadNewDictation: UploadNewDictation,
    private val errorReporter: ErrorReporter,
    private val uploadAttachment: UploadAttachment,
    private val decryptFile: DecryptFile,
    private val appSettings: AppSettings,
) : SaveAllDictationChanges {
    /**
     * The two callbacks receive 1-based positions and the list size while attachments are uploaded
     * or deleted. teamId is optional, and when it is null no team assignment is made.
     */
    override suspend fun invoke(
        dictation: Dictation,
        targetState: DictationState,
        onUploadAttachmentsProgress: (position: Int, totalCount: Int) -> Unit,
        onDeleteAttachmentsProgress: (position: Int, totalCount: Int) -> Unit,
        speechRecognitionLanguageCode: String,
        numberOfSpeakers: Int,
        teamId: String?,
    ): Output {
        // May be null. It is only checked on paths that call the API, so the offline and
        // local-only exits work without a user.
        val currentUser = getCurrentUser()
        val originalDictation: Dictation
        val workingCopy: Dictation?

        if (dictation.originalId == null) {
            originalDictation = dictation
            workingCopy = getWorkingCopyFromOriginalDictation(originalDictation.id)
        } else {
            workingCopy = dictation
            when (val output = getOriginalDictationFromWorkingCopy(workingCopy)) {
                is GetOriginalDictationFromWorkingCopy.Output.Success -> {
                    originalDictation = output.original
                }
                is GetOriginalDictationFromWorkingCopy.Output.UnexpectedError -> {
                    // Without the original there is nothing to merge into, so the working copy's
                    // content is saved as a separate new dictation.
                    return createLocalCopy(workingCopy)
                }
            }
        }

        // Both the original and, if present, the working copy must already be stored in the
        // repository; otherwise the save stops with UnexpectedError.
        val originalDictationExists = dictationRepository.getDictation(originalDictation.id) != null
        if (!originalDictationExists) {
            logger.e("Original dictation ${originalDictation.id} does not exist in repository!")
            errorReporter.report("SaveAllDictationChanges: Original dictation does not exist in repository!")
            return Output.UnexpectedError
        }

        var dictationToSave: Dictation
        if (workingCopy == null) {
            dictationToSave = originalDictation
        } else {
            val workingCopyExists = dictationRepository.getDictation(workingCopy.id) != null
            if (!workingCopyExists) {
                logger.e("Working copy ${workingCopy.id} does not exist in repository!")
                errorReporter.report("SaveAllDictationChanges: Working copy does not exist in repository!")
                return Output.UnexpectedError
            }
            // Merging produces the single dictation that every later step works on. Merge errors
            // map one-to-one onto this use case's outputs.
            when (val output = mergeWorkingCopyWithOriginal(workingCopy)) {
                is MergeWorkingCopyWithOriginal.Output.Success -> {
                    dictationToSave = output.mergedDictation
                }
                is MergeWorkingCopyWithOriginal.Output.FileSystemError -> {
                    return Output.FileSystemError
                }
                is MergeWorkingCopyWithOriginal.Output.UnexpectedError -> {
                    return Output.UnexpectedError
                }
            }
        }

        // Loaded for the merged dictation's id, and restricted to user attachments so that the
        // audio file is not treated as one.
        val attachments = attachmentRepository
            .getAttachments(dictationToSave.id)
            .filter { it.category == DictationFileCategory.ATTACHMENT }

        // An upload time of 0 marks a dictation that has never reached the server. Any other value
        // takes the update path further down.
        if (dictationToSave.uploadedMillisecondsUtc != 0L) {
            logger.i("Dictation has been uploaded before and needs to be updated on the server")
            // Offline updates of an uploaded dictation cannot be synced later in place, so the
            // edits are split off into a new dictation.
            if (networkConnectivityMonitor.getConnectionType() == ConnectionType.NONE) {
                logger.e("Network connection unavailable, cannot upload changes to server!")
                return createLocalCopy(dictationToSave)
            }
        } else {
            logger.i("Dictation is new and has never been uploaded before")
            // Early return if no connection
            if (networkConnectivityMonitor.getConnectionType() == ConnectionType.NONE) {
                logger.w("Network connection unavailable. New dictation will be saved only locally for now!")
                return Output.SavedLocally
            }

            logger.i("Setting local dictation state to target: $targetState")
            // Both queued targets are stored as TRANSCRIPTION_PENDING; the actual queueing is done
            // by the calls further down. For example, the transcription-service target saves
            // TRANSCRIPTION_PENDING's id, while any other target saves its own id.
            val dictationBeforeUploading: Dictation = dictationToSave.copy(
                stateId = if (targetState == DictationState.QUEUED_FOR_SPEECHLIVE_SPEECH_RECOGNITION ||
                    targetState == DictationState.QUEUED_FOR_TRANSCRIPTION_SERVICE
                ) {
                    DictationState.TRANSCRIPTION_PENDING.id
                } else {
                    targetState.id
                }
            )

            logger.i("Uploading new dictation")
            logger.i("Getting audio file")
            val audioFile = dictationFilesRepository.getAudioFile(dictationBeforeUploading)
            // The upload needs the audio file. Without it the dictation stays local and a later
            // save can retry.
            if (!audioFile.exists) {
                logger.w("No audio file found! New dictation will be saved only locally for now!")
                return Output.SavedLocally
            }
            if (currentUser == null) {
                logger.w("Could not get current user! New dictation will be saved only locally for now!")
                return Output.UnexpectedError
            }

            // Retries are left to UploadNewDictation, capped at five tries.
            val uploadResult = uploadNewDictation(
                dictation = dictationBeforeUploading,
                maxTries = 5,
                numberOfSpeakers = numberOfSpeakers,
            )
            when (uploadResult) {
                is UploadNewDictation.Output.Success -> {
                    // The server's version, including server-set fields, replaces the local one
                    // and is also written to the repository.
                    dictationToSave = requestLatestDictationDetailsAndSave(
                        currentUser,
                        uploadResult.dictation,
                    )
                }
                is UploadNewDictation.Output.DictationAlreadyUploaded -> {
                    val existingDictation = uploadResult.existingDictation

                    // With no metadata hash locally, the server's existing record is adopted: it
                    // is stored and the whole save reruns with it, which leads into the update
                    // path if that record has an upload time. A local hash with a zero upload time
                    // instead sends the edits to a new dictation.
                    if (dictationBeforeUploading.originalMetadataFileHash.isEmpty()) {
                        dictationRepository.updateOrAddDictation(existingDictation)

                        return invoke(
                            existingDictation,
                            targetState,
                            onUploadAttachmentsProgress,
                            onDeleteAttachmentsProgress,
                            speechRecognitionLanguageCode,
                            numberOfSpeakers,
                            teamId,
                        )
                    }

                    logger.e("The dictation is already uploaded. A local copy will be created to send changes")
                    errorReporter.report("dictation: $dictationBeforeUploading file hash is not empty but upload date is zero. something went wrong:")
                    return createLocalCopy(dictationBeforeUploading)
                }
                else -> {
                    logger.e("Uploading failed, new dictation will be saved only locally for now!")
                    return Output.SavedLocally
                }
            }

            // Stores the server's audio attachment record; failures are only logged.
            requestLatestAudioAttachmentDetailsAndSave(currentUser, dictationToSave)

            // On this path every local attachment is uploaded, whatever its upload time. A failure
            // ends the flow before any queueing or assignment.
            val isNewAttachmentsUploadSuccess = uploadAttachments(currentUser, attachments, onUploadAttachmentsProgress)
            if (!isNewAttachmentsUploadSuccess) {
                return Output.SavedLocally
            }

            // Send to speech recognition
            if (targetState == DictationState.QUEUED_FOR_SPEECHLIVE_SPEECH_RECOGNITION) {
                // teamId is passed through, so the team is assigned before recognition and the
                // assignment step below is skipped for this target.
                val isSpeechRecognitionSuccess = sendToSpeechRecognition(
                    user = currentUser,
                    dictation = dictationToSave,
                    languageCode = speechRecognitionLanguageCode,
                    numberOfSpeakers = numberOfSpeakers,
                    teamId = teamId,
                )
                if (!isSpeechRecognitionSuccess) {
                    return Output.SendingToSpeechRecognitionFailed
                }
            }

            // Send to transcription service
            if (targetState == DictationState.QUEUED_FOR_TRANSCRIPTION_SERVICE) {
                // The speaker count is fixed at 1 here, whatever numberOfSpeakers holds.
                val isTranscriptionServiceSuccess = sendToTranscriptionService(
                    user = currentUser,
                    dictation = dictationToSave,
                    numberOfSpeakers = 1,
                )
                if (!isTranscriptionServiceSuccess) {
                    return Output.SendingToTranscriptionServiceFailed
                }
            }

            // Assign to team; speech recognition already assigned the team above
            if (teamId == null || targetState == DictationState.QUEUED_FOR_SPEECHLIVE_SPEECH_RECOGNITION) {
                return Output.SavedAndUploaded
            }

            val isAssignSuccess = assignToTranscriptionist(currentUser, dictationToSave, teamId)
            if (!isAssignSuccess) {
                return Output.AssigningToTranscriptionistFailed
            }

            return Output.SavedAndUploaded
        }

        // From here on the dictation is known to have been uploaded before, and every step needs
        // the user for API calls.
        if (currentUser == null) {
            logger.e("Could not get current user!")
            return createLocalCopy(dictationToSave)
        }

        logger.i("Checking if there are local properties changes")
        // The server copy is needed both for the hash check and for detecting property changes.
        val response = dictationApi.getDictation(currentUser.id, dictationToSave.id)
        val remoteDictation = response.getOrNull()
        if (remoteDictation == null) {
            logger.e("Could not load remote dictation to check for local properties changes!")
            return createLocalCopy(dictationToSave)
        }

        // A different server hash means the server record changed since this copy was loaded.
        // Updating it would build on a stale version, so the edits go to a new dictation.
        if (remoteDictation.originalMetadataFileHash != dictationToSave.originalMetadataFileHash) {
            logger.e(
                "Metadata hashes have diverged, cannot update remote dictation!\n" +
                        "Local hash: ${dictationToSave.originalMetadataFileHash}\n" +
                        "remote hash: ${remoteDictation.originalMetadataFileHash}"
            )
            return createLocalCopy(dictationToSave)
        }

        // Dictation supports copy(), so this is data-class equality over its constructor
        // properties; any differing field counts as a property change.
        val hasPropertiesChanges = dictationToSave != remoteDictation
        logger.i(if (hasPropertiesChanges) "There are local properties changes" else "There are no local properties changes")

        logger.i("Checking if there are local dictation audio changes")
        val localAudioFile = dictationFilesRepository.getAudioFile(dictationToSave)
        if (!localAudioFile.exists) {
            logger.e("Could not find local dictation audio file")
            return Output.UnexpectedError
        }

        logger.i("Loading remote audio file hash")
        // Only the audio category is requested; its original file hash is what the local audio is
        // compared against.
        val remoteAudioFileResponse = dictationApi.getAttachments(
            currentUser.id,
            dictationToSave.id,
            listOf(DictationFileCategory.AUDIO),
            1,
            1,
        )

        // Decrypted before the remote hash is checked, so a decryption failure ends the save with
        // UnexpectedError even when the server could be reached.
        val decryptedLocalAudioFile = decryptFile(localAudioFile)
        val remoteAudioFileHash = remoteAudioFileResponse.getOrNull()
            ?.firstOrNull()
            ?.originalFileHash

        if (decryptedLocalAudioFile == null) {
            return Output.UnexpectedError
        }

        // A missing or blank hash (failed request or no audio record) gives nothing to compare
        // against, so the edits are split off.
        if (remoteAudioFileHash.isNullOrBlank()) {
            logger.e("Could not load remote audio file hash!")
            return createLocalCopy(dictationToSave)
        }

        logger.i("Remote audio file hash is: $remoteAudioFileHash")
        // The hash is computed over the decrypted audio so it can be compared with the server's
        // original file hash.
        val localAudioFileHash = generateDictationFileHash(decryptedLocalAudioFile)
        val hasAudioFileChanges = localAudioFileHash != remoteAudioFileHash
        logger.i(if (hasAudioFileChanges) "The local and remote audio hashes are different, there are local changes" else "The local and remote audio hashes are equal, there are no local changes")

        // The remote state is only changed when there is something to update and it is not already in progress
        if ((hasPropertiesChanges || hasAudioFileChanges || dictationToSave.state != targetState) &&
            dictationToSave.state != DictationState.RECORDING_IN_PROGRESS
        ) {
            logger.i("Dictation state is ${dictationToSave.state}")
            logger.i("Updating remote dictation state to ${DictationState.RECORDING_IN_PROGRESS}")
            // Sends the current metadata hash and receives a new one, which later calls must use.
            val updateStateResult = dictationApi.updateDictationState(
                currentUser.id,
                dictationToSave.id,
                DictationState.RECORDING_IN_PROGRESS.id,
                dictationToSave.originalMetadataFileHash,
            )

            val updatedRemoteMetadataFileHash = updateStateResult.getOrNull()
            if (updatedRemoteMetadataFileHash.isNullOrBlank()) {
                logger.e("Could not update remote dictation state")
                return createLocalCopy(dictationToSave)
            }

            logger.i("Successfully updated remote dictation state to ${DictationState.RECORDING_IN_PROGRESS}")

            // Every later request sends dictationToSave's hash, so the copy has to carry the hash
            // the server just returned.
            dictationToSave = dictationToSave.copy(originalMetadataFileHash = updatedRemoteMetadataFileHash)
        }

        // Audio is sent only when the local and remote hashes differ.
        if (hasAudioFileChanges) {
            logger.i("Uploading audio changes to server")
            if (decryptedLocalAudioFile == null) {
                logger.e("Transcription file couldn't decrypted")
                return Output.UnexpectedError
            }
            // The file upload runs on the IO dispatcher so it does not block the calling
            // coroutine's thread.
            val updateAudioResult = withContext(ioDispatcher) {
                dictationApi.updateDictationAudio(currentUser.id, dictationToSave.id, decryptedLocalAudioFile)
            }
            val updatedRemoteAudioFileHash: String? = updateAudioResult.getOrNull()
            if (updatedRemoteAudioFileHash.isNullOrBlank()) {
                logger.e("Failed to update remote dictation audio")
                return createLocalCopy(dictationToSave)
            }

            logger.i("Successfully updated remote dictation audio")

            // The hash from the audio update becomes the dictation's metadata hash for the
            // properties update that follows.
            dictationToSave = dictationToSave.copy(originalMetadataFileHash = updatedRemoteAudioFileHash)
            // Refreshes the stored audio attachment so that its hash matches the newly uploaded
            // file.
            requestLatestAudioAttachmentDetailsAndSave(currentUser, dictationToSave)
        }

        // Stays true when no update is needed, so the attachment sync below and the later steps
        // still run.
        var isUploadSuccess = true
        // Unlike the state step above, this runs even for a dictation in RECORDING_IN_PROGRESS,
        // because that is the state just set on the server.
        if (hasPropertiesChanges || hasAudioFileChanges || dictationToSave.state != targetState) {
            logger.i("Uploading properties changes and new state $targetState to server")

            // Same mapping as on the new-upload path: both queued targets are stored as
            // TRANSCRIPTION_PENDING.
            dictationToSave = dictationToSave.copy(
                stateId = if (targetState == DictationState.QUEUED_FOR_SPEECHLIVE_SPEECH_RECOGNITION ||
                    targetState == DictationState.QUEUED_FOR_TRANSCRIPTION_SERVICE
                ) {
                    DictationState.TRANSCRIPTION_PENDING.id
                } else {
                    targetState.id
                }
            )

            // Sends the whole dictation, including the new stateId, together with the latest hash.
            // A non-blank string in the result is taken as the new hash.
            val updatePropertiesResult = dictationApi.updateValviTro(
                currentUser.id,
                dictationToSave,
                dictationToSave.originalMetadataFileHash,
            )

            val updatedPropertiesMetadataFileHash: String? = updatePropertiesResult.getOrNull()
            if (updatedPropertiesMetadataFileHash.isNullOrBlank()) {
                logger.e("Could not upload dictation properties to server")
                return createLocalCopy(dictationToSave)
            }

            logger.i("Successfully updated remote dictation properties")

            // The refreshed server record is saved to the repository. Its return value is not
            // used, so dictationToSave keeps the local fields with the new hash.
            dictationToSave = dictationToSave.copy(originalMetadataFileHash = updatedPropertiesMetadataFileHash)
            requestLatestDictationDetailsAndSave(currentUser, dictationToSave)

            // Upload new Attachments
            val newAttachments = attachments.filter { it.uploadedMillisecondsUtc == 0L }
            isUploadSuccess = uploadAttachments(currentUser, newAttachments, onUploadAttachmentsProgress)
        }

        logger.i("Loading remote attachments...")
        // Loaded even when no update was made, so that deletions of local attachments still reach
        // the server.
        val remoteAttachmentsResponse = dictationApi.getAttachments(
            currentUser.id,
            dictationToSave.id,
            listOf(DictationFileCategory.ATTACHMENT),
            1,
            100,
        )
        var remoteAttachments = remoteAttachmentsResponse.getOrNull()
        // component2 is the error half of the response. A 404 client error is read as "no
        // attachments", not as a failure.
        val remoteAttachmentsError = remoteAttachmentsResponse.component2()
        if (remoteAttachmentsError is ClientError && remoteAttachmentsError.code == 404) {
            remoteAttachments = emptyList()
        }
        // Any other failure leaves the remote list unknown, so nothing is deleted and the edits go
        // to a new dictation.
        if (remoteAttachments == null) {
            logger.e("Could not load remote attachment list!")
            return createLocalCopy(dictationToSave)
        }
        logger.i("Remote attachments loaded.")

        // A remote attachment is deleted only if it is missing locally and is not newer than the
        // newest local one. Example: local attachments created at 1000 and 2000; remote ones not
        // held locally, created at 1500 and 2500, give 1500 deleted and 2500 kept. With no local
        // attachments the bound is Long.MAX_VALUE, so every remote attachment is deleted.
        val latestLocalAttachmentDate = attachments.maxOfOrNull { it.createdMillisecondsUtc } ?: Long.MAX_VALUE
        val localAttachmentIDs = attachments.map { it.id }.toSet()
        val attachmentsToDelete = remoteAttachments.filter { remote ->
            remote.id !in localAttachmentIDs && remote.createdMillisecondsUtc <= latestLocalAttachmentDate
        }

        // Deletion failures are only logged and never change the output.
        deleteRemoteAttachments(currentUser, attachmentsToDelete, onDeleteAttachmentsProgress)

        // Checked after deletion, so remote deletions still happen when an upload failed; queueing
        // and assignment are then skipped.
        if (!isUploadSuccess) {
            return Output.SavedLocally
        }

        // Send to speech recognition
        if (targetState == DictationState.QUEUED_FOR_SPEECHLIVE_SPEECH_RECOGNITION) {
            // teamId is null here, so recognition does no assignment; the team step below handles
            // it for every target.
            val isSuccess = sendToSpeechRecognition(
                user = currentUser,
                dictation = dictationToSave,
                languageCode = speechRecognitionLanguageCode,
                numberOfSpeakers = numberOfSpeakers,
                teamId = null,
            )
            if (!isSuccess) {
                return Output.SendingToSpeechRecognitionFailed
            }
        }

        // Send to transcription service
        if (targetState == DictationState.QUEUED_FOR_TRANSCRIPTION_SERVICE) {
            val isSuccess = sendToTranscriptionService(
                user = currentUser,
                dictation = dictationToSave,
                numberOfSpeakers = 1,
            )
            if (!isSuccess) {
                return Output.SendingToTranscriptionServiceFailed
            }
        }

        // Assign to team
        if (teamId == null) {
            return Output.SavedAndUploaded
        }

        val isSuccess = assignToTranscriptionist(currentUser, dictationToSave, teamId)
        if (!isSuccess) {
            return Output.AssigningToTranscriptionistFailed
        }

        return Output.SavedAndUploaded
    }

    /**
     * With a teamId, the dictation is assigned first, and a failed assignment stops before
     * recognition is requested. Any Failure result yields false and anything else yields true.
     */
    private suspend fun sendToSpeechRecognition(
        user: User,
        dictation: Dictation,
        languageCode: String = "",
        numberOfSpeakers: Int,
        teamId: String? = null,
    ): Boolean {
        if (teamId != null) {
            val assignToTeamResponse = dictationApi.assignDictation(user.id, dictation.id, teamId)
            if (assignToTeamResponse is Failure) {
                logger.w("Assigning dictation to team failed!")
                return false
            }
        }

        // The request carries the dictation's current metadata hash and a licence flag read from
        // appSettings.
        val speechRecognitionResponse = dictationApi.sendToSpeechRecognition(
            user.id,
            dictation.id,
            dictation.originalMetadataFileHash,
            languageCode,
            numberOfSpeakers,
            appSettings.isNuanceLicenced,
        )
        if (speechRecognitionResponse is Failure) {
            logger.w("Sending dictation to speech recognition API failed.")
            return false
        } else {
            logger.i("Sending dictation to speech recognition API completed.")
            return true
        }
    }

    /**
     * Returns false only when the API result is a Failure.
     */
    private suspend fun sendToTranscriptionService(
        user: User,
        dictation: Dictation,
        numberOfSpeakers: Int,
    ): Boolean {
        val response = dictationApi.sendToTranscriptionService(
            user.id,
            dictation.id,
            dictation.originalMetadataFileHash,
            numberOfSpeakers,
        )
        if (response is Failure) {
            logger.w("Sending dictation to transcription service API failed.")
            return false
        } else {
            logger.i("Sending dictation to transcription service API completed.")
            return true
        }
    }

    /**
     * Only the assign call decides the result; the auto-assignment trigger's response is ignored,
     * so it returns true once assignment succeeds.
     */
    private suspend fun assignToTranscriptionist(user: User, dictation: Dictation, teamId: String): Boolean {
        logger.i("Assigning dictation to team with ID $teamId")
        val assignToTeamResponse = dictationApi.assignDictation(user.id, dictation.id, teamId)
        if (assignToTeamResponse is Failure) {
            logger.w("Assigning dictation to team failed!")
            return false
        }

        dictationApi.triggerAutoAssignmentAction(user.id, dictation.id)
        return true
    }

    /**
     * Always writes something to the repository: the server's version when it can be fetched,
     * otherwise the given local one. It returns whichever was written.
     */
    private suspend fun requestLatestDictationDetailsAndSave(user: User, dictation: Dictation): Dictation {
        logger.i("Requesting latest dictation details from API")

        // A null result covers both a failed request and an empty body.
        val refreshDictationResponse: Dictation? = dictationApi.getDictation(user.id, dictation.id).getOrNull()
        if (refreshDictationResponse == null) {
            logger.w("Loading latest dictation details from API failed. Saving only local changes...")
            dictationRepository.updateOrAddDictation(dictation)
            return dictation
        }

        logger.i("Dictation details loaded from API and will be saved locally")
        dictationRepository.updateOrAddDictation(refreshDictationResponse)
        return refreshDictationResponse
    }

    /**
     * Failures and an empty result are only logged, and the locally stored attachment is then left
     * as it was.
     */
    private suspend fun requestLatestAudioAttachmentDetailsAndSave(user: User, dictation: Dictation) {
        val refreshDictationResponse = dictationApi.getAttachments(
            user.id,
            dictation.id,
            listOf(DictationFileCategory.AUDIO),
            1,
            1,
        )

        val attachment = refreshDictationResponse.getOrNull()?.firstOrNull()
        if (attachment == null) {
            // Separates a failed request from an empty result, only for the log message.
            when (refreshDictationResponse) {
                is Failure -> logger.w("Loading audio attachment from API failed.")
                else -> logger.w("No audio attachment found by API.")
            }

            logger.w("Audio file may have to be re-downloaded before opening dictation next time.")
        } else {
            // Replaces the locally stored audio attachment with the server's record.
            attachmentRepository.updateOrAddAttachment(attachment)
        }
    }

    /**
     * The fallback used whenever the server copy cannot be updated. It first makes a working copy
     * of the given dictation and then turns that copy into a separate new dictation, which is
     * returned in ChangesSavedToNewDictation.
     */
    private suspend fun createLocalCopy(originalDictation: Dictation): Output {
        val workingCopy = when (val output = createDictationWorkingCopy(originalDictation)) {
            is CreateDictationWorkingCopy.Output.Success -> {
                output.dictationWorkingCopy
            }
            is CreateDictationWorkingCopy.Output.FileSystemError -> {
                return Output.FileSystemError
            }
        }

        // A file-system failure in either step gives FileSystemError; no other errors are expected
        // from these two steps.
        return when (val output = convertWorkingCopyToNewDictation(workingCopy)) {
            is ConvertWorkingCopyToNewDictation.Output.Success -> {
                Output.ChangesSavedToNewDictation(
                    dictationCopy = output.newDictation,
                )
            }
            is ConvertWorkingCopyToNewDictation.Output.FileSystemError -> {
                Output.FileSystemError
            }
        }
    }

    /**
     * Attachments are processed one by one, and a failure does not stop the loop, so every
     * attachment is attempted. Example: with three attachments where only the second upload fails,
     * the callback receives (1,3), (2,3) and (3,3) and the result is false.
     */
    private suspend fun uploadAttachments(
        user: User,
        attachments: List<Attachment>,
        onUploadAttachmentsProgress: (position: Int, totalCount: Int) -> Unit,
    ): Boolean {
        var isSuccess = true

        if (attachments.isNotEmpty()) {
            logger.i("${attachments.size} attachments to upload")
        }

        attachments.forEachIndexed { index, attachment ->
            onUploadAttachmentsProgress(index + 1, attachments.size)
            logger.i("Uploading attachment $attachment")

            val encryptedFile = dictationFilesRepository.getAttachmentFile(attachment)

            val decryptedAttachmentFile = decryptFile(encryptedFile)
            if (decryptedAttachmentFile == null) {
                logger.e("Decryption of attachment is failed.")
                // A failed decryption skips this attachment and moves on without changing
                // isSuccess.
                return@forEachIndexed
            }

            // The upload runs on the IO dispatcher, like the audio upload.
            val uploadResult = withContext(ioDispatcher) {
                uploadAttachment(user.id, attachment.dictationId, decryptedAttachmentFile)
            }

            val isAttachmentUploadSuccess = when (uploadResult) {
                true -> {
                    true
                }
                false -> {
                    logger.e("Uploading attachment to server failed.")
                    false
                }
            }

            // Once any upload fails, isSuccess stays false.
            isSuccess = isSuccess && isAttachmentUploadSuccess
        }
        return isSuccess
    }

    /**
     * Deletes each given remote attachment, reporting 1-based progress. Failures are only logged
     * and nothing is returned.
     */
    private suspend fun deleteRemoteAttachments(
        user: User,
        attachments: List<Attachment>,
        onDeleteAttachmentsProgress: (position: Int, totalCount: Int) -> Unit,
    ) {
        if (attachments.isNotEmpty()) {
            logger.i("${attachments.size} attachments to delete")
        }

        attachments.forEachIndexed { index, attachment ->
            onDeleteAttachmentsProgress(index + 1, attachments.size)

            logger.i("Deleting remote attachment $attachment")

            // Uses the attachment's own dictationId, not a separately passed id.
            val deleteAttachmentResponse = dictationApi.deleteAttachment(
                userId = user.id,
                dictationId = attachment.dictationId,
                attachmentId = attachment.id,
            )
            if (deleteAttachmentResponse is Failure) {
                logger.w("Deleting remote attachment failed!")
            }
        }
    }
}
