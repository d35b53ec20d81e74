package torleza.dictationapi

import torleza.entity.Attachment
import torleza.entity.AttachmentSlot
import torleza.entity.Dictation
import torleza.entity.DictationFileCategory
import torleza.entity.DictationState
import torleza.entity.SubscriptionAndUserInfo
import torleza.entity.UserCreditInfo
import util.Either
import util.io.File
import util.network.ApiError

/**
 * API interface to list, get, create, modify and delete dictations and to list and manage slots (which are attachments that the user has to
 * transmit on their own).
 */
interface DictationApi {
    /**
     * Retrieves the dictation with the given id.
     */
    suspend fun getDictation(userId: String, dictationId: String): Either<Dictation, ApiError>

    /**
     * Retrieves the dictations with the given states.
     *
     * @return
     * a list of dictations if the retrieval was successful
     * or an api error if the retrieval wasn't successful.
     */
    suspend fun getDictations(
        userId: String,
        states: List<DictationState> = DictationState.values().filter { it != DictationState.UNKNOWN },
        isArchived: Boolean = false,
        page: Int,
        pageSize: Int,
    ): Either<List<Dictation>, ApiError>

    /**
     * Uploads a dictation.
     *
     * @return the ID of the created dictation upon success
     */
    suspend fun uploadDictation(
        userId: String,
        dictation: Dictation,
        dictationFile: File,
        transcriptionFile: File? = null,
        attachmentFile: File? = null
    ): Either<String, ApiError>

    /**
     * Sends the dictation to the transcription service.
     *
     * @return Unit upon success
     */
    suspend fun sendToTranscriptionService(userId: String, dictationId: String, metadataFileHash: String?, numberOfSpeakers: Int): Either<Unit, ApiError>

    /**
     * Sends the dictation to a speech recognition service.
     */
    suspend fun sendToSpeechRecognition(
        userId: String,
        dictationId: String,
        metadataFileHash: String?,
        languageCode: String,
        numberOfSpeakers: Int,
        isNuanceJob: Boolean?
    ): Either<Unit, ApiError>

    /**
     * Updates the properties of a dictation.
     *
     * @return the id of the updated dictation upon success
     */
    suspend fun updateValviTro(userId: String, dictation: Dictation, metadataFileHash: String?): Either<String, ApiError>

    /**
     * Updates the audio of a dictation.
     *
     * @return the id of the updated dictation upon success
     */
    suspend fun updateDictationAudio(userId: String, dictationId: String, dictationFile: File): Either<String, ApiError>

    /**
     * Updates the state of a dictation.
     *
     * @return the id of the updated dictation upon success
     */
    suspend fun updateDictationState(userId: String, dictationId: String, stateId: Int, metadataFileHash: String?): Either<String, ApiError>

    /**
     * Deletes the dictation with the given id.
     *
     * @return Unit if the deletion was successful
     */
    suspend fun deleteDictation(userId: String, dictationId: String, metadataFileHash: String?): Either<Unit, ApiError>

    /**
     * Assigns the dictation to the given team.
     *
     * @return Unit
     */
    suspend fun assignDictation(userId: String, dictationId: String, teamId: String): Either<Unit, ApiError>

    /**
     * Sets if the given typist is a preferred alternative typist.
     *
     * @return Unit upon success
     */
    suspend fun setPreferredAlternativeTypist(userId: String, typistId: String, isAlternative: Boolean): Either<Unit, ApiError>

    /**
     * Triggers the auto assignment action with the given dictation id
     *
     * @return Unit upon success
     */
    suspend fun triggerAutoAssignmentAction(userId: String, dictationId: String): Either<Unit, ApiError>

    /**
     * Creates a slot to transmit the given attachment to the server
     *
     * @return the created slot for this attachment
     */
    suspend fun createAttachmentSlot(userId: String, dictationId: String, attachmentFile: File): Either<AttachmentSlot, ApiError>

    /**
     * Uploads the attachment file to the given slot
     *
     * @return Unit on success
     */
    suspend fun uploadAttachmentToSlot(slot: AttachmentSlot, attachmentFile: File): Either<Unit, ApiError>

    /**
     * Uploads the attachment without slots
     *
     * @return uploaded file hash
     */
    suspend fun uploadAttachment(userId: String, dictationId: String, attachmentFile: File): Either<String, ApiError>

    /**
     * Gets a list of attachments for the requested dictation.
     */
    suspend fun getAttachments(
        userId: String,
        dictationId: String,
        categories: List<DictationFileCategory> = DictationFileCategory.values()
            .filter { it != DictationFileCategory.UNKNOWN && it != DictationFileCategory.METADATA },
        page: Int,
        pageSize: Int,
    ): Either<List<Attachment>, ApiError>

    /**
     * Retrieves one attachment of the given dictation by its id. A successful result can still
     * carry null, so callers must handle the case where the request went through but no attachment
     * was returned, separately from an api error. Unlike the list variant, this takes no category
     * filter, so metadata attachments are not excluded by default here.
     */
    suspend fun getAttachment(userId: String, dictationId: String, attachmentId: String): Either<Attachment?, ApiError>

    /**
     * Downloads an attachment and writes the bytes into [destinationFile].
     */
    suspend fun downloadAttachment(
        userId: String,
        attachment: Attachment,
        destinationFile: File,
        onProgress: (downloadedBytes: Long, contentLength: Long?) -> Unit,
    ): Either<Boolean, ApiError>

    /**
     * Downloads a file for a dictation and writes the bytes into [destinationFile].
     */
    suspend fun downloadDictationFiles(
        userId: String,
        dictationId: String,
        destinationFile: File,
        categories: List<DictationFileCategory> = DictationFileCategory.values().filter { it != DictationFileCategory.UNKNOWN && it != DictationFileCategory.METADATA },
        onProgress: (downloadedBytes: Long, contentLength: Long?) -> Unit,
    ): Either<Boolean, ApiError>

    /**
     * Gets the status of a slot (an attachment belonging to a dictation).
     */
    suspend fun getAttachmentSlotStatus(userId: String, dictationId: String, slotId: String): Either<SlotStatus?, ApiError>

    /**
     * Updates the status of a slot (an attachment belonging to a dictation).
     *
     * @return Unit on success
     */
    suspend fun updateAttachmentSlotStatus(userId: String, dictationId: String, slotId: String, slotStatus: Int): Either<Unit, ApiError>

    /**
     * Deletes an attachment.
     *
     * @return Unit on success
     */
    suspend fun deleteAttachment(userId: String, dictationId: String, attachmentId: String): Either<Unit, ApiError>

    /**
     * Gets subscription and user/ organization information
     */
    suspend fun getSubscriptionAndUserInfo(userId: String): Either<SubscriptionAndUserInfo, ApiError>

    /**
     * Gets information about how much credit the user has left
     */
    suspend fun getUserCreditInfo(userId: String): Either<UserCreditInfo, ApiError>
}
