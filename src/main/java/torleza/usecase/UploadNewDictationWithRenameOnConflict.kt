package torleza.usecase

import torleza.dictationapi.DictationApi
import torleza.entity.Dictation
import torleza.entity.DictationFileCategory
import torleza.entity.DictationState
import torleza.repository.AttachmentRepository
import torleza.repository.DictationFilesRepository
import torleza.repository.DictationRepository
import kotlin.math.pow
import kotlinx.coroutines.withContext
import login.usecase.GetCurrentUser
import recorder.usecase.DecryptFile
import util.Either
import util.Failure
import util.Success
import util.ioDispatcher
import util.analytics.error.ErrorReporter
import util.io.File
import util.log.Logger
import util.network.ApiError
import util.network.ClientError

/**
 * Uploads a new dictation and its files to the API. On a file name conflict it retries with an auto-incremented file name.
 * After a successful upload it refreshes the metadata of the dictation's transcription attachment, if available.
 *
 * @see [DictationApi]
 */
internal class UploadNewDictationWithRenameOnConflict(
    private val dictationApi: DictationApi,
    private val dictationRepository: DictationRepository,
    private val attachmentRepository: AttachmentRepository,
    private val dictationFilesRepository: DictationFilesRepository,
    private val getCurrentUser: GetCurrentUser,
    private val decryptFile: DecryptFile,
    private val getDictationAudioFileNamePattern: GetDictationAudioFileNamePattern,
    private val generateAutoIncrementingFileName: GenerateAutoIncrementingFileName,
    private val logger: Logger,
    private val renameDictationAudioFile: RenameDictationAudioFile,
    private val errorReporter: ErrorReporter,
    private val getDictationAudioFileNameExistsSuffix: GetDictationAudioFileNameExistsSuffix,
) : UploadNewDictation {

    /**
     * Uploads the dictation and its files.
     * Creates auto-incrementing file name (or modifies name already used for previous attempt) and retries on
     * conflict until [maxTries] reached.
     */
    override suspend fun invoke(
        dictation: Dictation,
        maxTries: Int,
        languageCode: String?,
        numberOfSpeakers: Int?,
        attachmentFile: File?
    ): UploadNewDictation.Output {

        var updatedDictation = dictation
        logger.i("Uploading new dictation ${dictation.id} with audio file name ${dictation.audioFileName}.")

        //get user
        val user = getCurrentUser()
            ?: return UploadNewDictation.Output.UserNotAuthenticated

        //check that the dictation files directory and audio file exist
        val dictationAudioFileDir = dictationFilesRepository.getDictationFilesDirectory(dictation.id)
        if (!dictationAudioFileDir.exists) {
            val error = "Dictation files directory doesn't exist for dictation"
            logger.e("$error ${dictation.id}!")
            errorReporter.report("UploadNewDictationWithRenameOnConflict: $error")
            return UploadNewDictation.Output.UnexpectedError
        }

        var audioFile = dictationFilesRepository.getAudioFile(dictation)
        if (!audioFile.exists) {
            val error = "Dictation audio file doesn't exist for dictation"
            logger.e("$error ${dictation.id}!")
            errorReporter.report("UploadNewDictationWithRenameOnConflict: $error")
            return UploadNewDictation.Output.UnexpectedError
        }

        //get transcription attachment with file (if exists)
        val attachments = attachmentRepository.getAttachments(dictation.id)
        // Only the first transcription attachment is used; any other transcription attachments are
        // ignored.
        val transcriptionAttachment = attachments.firstOrNull { it.category == DictationFileCategory.TRANSCRIPTION }

        var transcriptionFile: File? = null
        // A transcription is uploaded only for dictations in TRANSCRIPTION_FINISHED; in that state
        // a missing attachment or file aborts the upload instead of sending audio alone.
        if (dictation.state == DictationState.TRANSCRIPTION_FINISHED) {
            if (transcriptionAttachment == null) {
                val error = "Transcription attachment doesn't exist for dictation"
                logger.e("$error ${dictation.id}!")
                errorReporter.report("UploadNewDictationWithRenameOnConflict: $error")
                return UploadNewDictation.Output.UnexpectedError
            }

            transcriptionFile = dictationFilesRepository.getAttachmentFile(transcriptionAttachment)
            if (!transcriptionFile.exists) {
                logger.e("Transcription file ${transcriptionFile.absolutePath} doesn't exist for dictation ${dictation.id}!")
                errorReporter.report("UploadNewDictationWithRenameOnConflict: Transcription file doesn't exist for dictation")
                return UploadNewDictation.Output.UnexpectedError
            }
        }

        //get names of the latest 100 dictations from API to find out latest existing name
        val dictationsGetResult = run {
            logger.i("Fetching latest 100 dictations from server to find out latest existing names.")
            dictationApi.getDictations(
                userId = user.id,
                page = 1,
                pageSize = 100
            )
        }
        // fall back to an empty list if the dictations couldn't be fetched
        val dictationsFromServer = dictationsGetResult.getOrNull() ?: emptyList()
        val dictationsFromServerNames = dictationsFromServer.map { it.audioFileName }
        if (dictationsFromServerNames.isEmpty()) {
            logger.w("Failed to fetch list of latest dictations from API. Audio file name will be based on local dictations only.")
        }

        val localDictationsNames = dictationRepository.getDictations(user.id).map { it.audioFileName }

        //before attempt to upload we should check if the current audio file name already exists on the server
        val existingDictationNameCheckResult = dictationsFromServer.firstOrNull { it.audioFileName == audioFile.name }
        if (existingDictationNameCheckResult != null) {
            // A server dictation with the same file name and the same id means this dictation was
            // already uploaded, so nothing is sent and that server copy is returned.
            if (existingDictationNameCheckResult.id == dictation.id) {
                //the same dictation is already uploaded
                logger.w("dictation exists on the server: $existingDictationNameCheckResult uploading new dictation is terminated")
                return UploadNewDictation.Output.DictationAlreadyUploaded(existingDictationNameCheckResult)
            } else {
                //rename dictation to avoid conflict
                val audioFileNamePattern = getDictationAudioFileNamePattern(user)
                val newName = generateAutoIncrementingFileName(
                    existingNames = dictationsFromServerNames + (localDictationsNames - audioFile.name),
                    existingNamesContainExtension = true,
                    namePattern = audioFileNamePattern,
                    extension = dictation.audioType.extension,
                    fileNameExistsSuffix = ""
                )
                logger.w("File name ${audioFile.name} already exists on the server.")
                //rename and reassign to be used for upload and to avoid same name conflict on the next iterations
                when (val output = renameDictationAudioFile(updatedDictation, newName)) {
                    is RenameDictationAudioFile.Output.Success -> {
                        updatedDictation = output.updatedDictation
                        audioFile = output.updatedAudioAttachmentFile.file
                        // The rename may yield a new transcription file, or none, so the decrypted
                        // transcription always follows the renamed dictation.
                        transcriptionFile = output.updatedTranscriptionAttachmentFile?.file
                    }
                    RenameDictationAudioFile.Output.FileSystemError -> {
                        return UploadNewDictation.Output.FileSystemError
                    }
                    RenameDictationAudioFile.Output.UnexpectedError -> {
                        return UploadNewDictation.Output.UnexpectedError
                    }
                }
            }
        }

        // loop for upload retries
        var i = 0
        var uploadDictationResult: Either<String, ApiError>? = null
        // The loop ends only when a result is assigned, which happens on success, on a non-409
        // failure, or once the try limit is reached; every rename path either continues with a new
        // name or returns.
        while (uploadDictationResult == null) {
            //decrypt files for upload
            val decryptedTranscriptionFile = transcriptionFile?.let {
                decryptFile(it)
            }
            if (transcriptionFile != null && decryptedTranscriptionFile == null) {
                logger.e("Transcription file couldn't decrypted")
                return UploadNewDictation.Output.UnexpectedError
            }
            val decryptedAudioFile = decryptFile(audioFile)
            if (decryptedAudioFile == null) {
                logger.e("Transcription file couldn't decrypted")
                return UploadNewDictation.Output.UnexpectedError
            }

            // The upload runs on the IO dispatcher; decryption above runs on the caller's context.
            val uploadResult = withContext(ioDispatcher) {
                //upload
                dictationApi.uploadDictation(
                    userId = user.id,
                    dictation = updatedDictation,
                    dictationFile = decryptedAudioFile,
                    transcriptionFile = decryptedTranscriptionFile
                )
            }
            // A null here means success; the Either holds a String on success and an ApiError on
            // failure.
            var uploadDictationError = uploadResult as? Failure<ApiError>

            if (uploadDictationError != null) {
                // A conflict is renamed and retried only while another attempt remains; on the
                // last allowed try the failure, 409 or not, becomes the final result. With
                // maxTries of 1 or less no retry ever happens.
                if (i + 1 < maxTries) {
                    //in case of 409 rename and retry
                    val clientError = uploadDictationError.error as? ClientError
                    // Only a 409 client error triggers rename and retry; any other error leaves
                    // the loop at once and is returned as an API error.
                    if (clientError?.code == 409) {

                        logger.w("File name ${audioFile.name} already exists on the server.")
                        val audioFileNamePattern = getDictationAudioFileNamePattern(user)
                        // The increment grows by a power of ten per retry: retry 1 gives 10^2 =
                        // 100, retry 2 gives 1000, so each renamed attempt jumps well past names
                        // the previous attempt may have collided with.
                        val audioFileNameIncrement = getAudioFileNameIncrementForRetry(i + 1)
                        val audioFileNameIndicator = getDictationAudioFileNameExistsSuffix()
                        val newName = generateAutoIncrementingFileName(
                            existingNames = dictationsFromServerNames + (localDictationsNames - audioFile.name),
                            existingNamesContainExtension = true,
                            namePattern = audioFileNamePattern,
                            extension = dictation.audioType.extension,
                            increment = audioFileNameIncrement,
                            fileNameExistsSuffix = audioFileNameIndicator
                        )

                        //rename and reassign to be used for upload and to avoid same name conflict on the next iterations
                        when (val output = renameDictationAudioFile(updatedDictation, newName)) {
                            is RenameDictationAudioFile.Output.Success -> {
                                updatedDictation = output.updatedDictation
                                audioFile = output.updatedAudioAttachmentFile.file
                                transcriptionFile = output.updatedTranscriptionAttachmentFile?.file
                            }
                            RenameDictationAudioFile.Output.FileSystemError -> {
                                return UploadNewDictation.Output.FileSystemError
                            }
                            RenameDictationAudioFile.Output.UnexpectedError -> {
                                return UploadNewDictation.Output.UnexpectedError
                            }
                        }
                        //next retry with new name
                        i++
                        continue
                    }
                }
            }

            // in other case uploadDictationError is null or not 409 received
            uploadDictationResult = uploadResult
        }

        // Reaching this point means the retry loop settled on a final result, so any failure here
        // is either a non-409 error or the last allowed attempt.
        if (uploadDictationResult is Failure<ApiError>) {
            logger.e("Upload of new dictation ${dictation.id} failed!")
            return UploadNewDictation.Output.ApiError(uploadDictationResult.error)
        }
        logger.i("Upload of new dictation ${dictation.id} successful!")

        //update transcription attachment if it was uploaded on the first step.
        transcriptionAttachment?.takeIf { transcriptionFile != null }?.let {
            //remove path metadata from the current transcription attachment, assuming it will be replaced after
            //triggering get attachment operation by the new one returned by the API.
            attachmentRepository.removeAttachment(it.id)

            logger.i("Attempting to retrieve the latest transcription attachment from API...")
            //get the latest transcription attachment (if exists)
            val getTranscriptionAttachmentResult = dictationApi.getAttachments(
                userId = user.id,
                dictationId = updatedDictation.id,
                categories = listOf(DictationFileCategory.TRANSCRIPTION),
                page = 0,
                pageSize = 1
            )
            //update or add file path metadata to the local latest transcription attachment if it is received
            // assuming it has already been saved to local storage by attachment repository
            val latestTranscriptionAttachment = (getTranscriptionAttachmentResult as? Success)
                ?.value
                ?.firstOrNull()
            // A missing or failed attachment fetch is only logged; the upload is still reported as
            // successful.
            if (latestTranscriptionAttachment != null) {
                attachmentRepository.updateOrAddAttachment(latestTranscriptionAttachment)
            } else {
                logger.w("Could not get latest transcription attachment from API!")
            }
        }

        // The returned dictation carries any name given by a rename, so callers see the name
        // actually used on the server.
        return UploadNewDictation.Output.Success(
            dictation = updatedDictation
        )
    }

    /**
     * Returns increment value for new file name (used if previous attempt to upload dictation failed).
     */
    private fun getAudioFileNameIncrementForRetry(retryCount: Int): Int = 10.0.pow(retryCount + 1).toInt()
}
