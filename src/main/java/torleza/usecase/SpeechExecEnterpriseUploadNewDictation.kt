/*
 * Uploads a new dictation's audio to the SpeechExec Enterprise API, renaming the file and retrying
 * when the server reports that its name already exists. invoke first checks for a current user,
 * the dictation's files directory and its audio file, returning UserNotAuthenticated or
 * UnexpectedError early. Each attempt decrypts the current audio file and uploads it on the IO
 * dispatcher. On a 409 name conflict it generates a new name from the user's pattern, renames the
 * dictation and file through RenameDictationAudioFile, and loops. Any other result, or reaching
 * maxTries, ends with Success or ApiError.
 */
package torleza.usecase

import torleza.dictationapi.speechExecEnterprise.SpeechExecEnterpriseDictationApi
import torleza.entity.Dictation
import torleza.repository.DictationFilesRepository
import torleza.repository.DictationRepository
import torleza.usecase.UploadNewDictation.Output.ApiError
import torleza.usecase.UploadNewDictation.Output.FileSystemError
import torleza.usecase.UploadNewDictation.Output.Success
import torleza.usecase.UploadNewDictation.Output.UnexpectedError
import torleza.usecase.UploadNewDictation.Output.UserNotAuthenticated
import kotlinx.coroutines.withContext
import login.usecase.GetCurrentUser
import recorder.usecase.DecryptFile
import util.Failure
import util.io.File
import util.ioDispatcher
import util.analytics.error.ErrorReporter
import util.log.Logger
import util.network.ClientError

class SpeechExecEnterpriseUploadNewDictation(
    private val dictationApi: SpeechExecEnterpriseDictationApi,
    private val dictationRepository: DictationRepository,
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

    override suspend fun invoke(
        dictation: Dictation,
        maxTries: Int,
        languageCode: String?,
        numberOfSpeakers: Int?,
        attachmentFile: File?
    ): UploadNewDictation.Output {
        logger.i("Uploading new dictation ${dictation.id} with audio file name ${dictation.audioFileName}.")
        // updatedDictation and audioFile are replaced after each successful rename, so the next
        // attempt uploads under the new name and Success returns the renamed dictation.
        var updatedDictation = dictation
        val user = getCurrentUser() ?: return UserNotAuthenticated
        val dictationFilesDirectory = dictationFilesRepository.getDictationFilesDirectory(dictation.id)
        if (!dictationFilesDirectory.exists) {
            logger.e("Dictation files directory doesn't exist for dictation ${dictation.id}!")
            errorReporter.report("UploadNewDictationWithRenameOnConflict: Dictation files directory doesn't exist for dictation")
            return UnexpectedError
        }
        var audioFile = dictationFilesRepository.getAudioFile(dictation)
        if (!audioFile.exists) {
            logger.e("Dictation audio file doesn't exist for dictation ${dictation.id}!")
            errorReporter.report("UploadNewDictationWithRenameOnConflict: Dictation audio file doesn't exist for dictation")
            return UnexpectedError
        }

        // Read once before the loop from the user's stored dictations; on each conflict only the
        // current audio file name is added to this list.
        val existingFileNames = dictationRepository.getDictations(user.id).map(Dictation::audioFileName)
        var tries = 0
        while (true) {
            // Decryption sits inside the loop because a rename replaces audioFile, so every
            // attempt decrypts the file as it is now named; a null result ends the upload with
            // UnexpectedError.
            val decryptedAudioFile = decryptFile(audioFile) ?: run {
                logger.e("Transcription file couldn't decrypted")
                return UnexpectedError
            }
            val uploadResult = withContext(ioDispatcher) {
                dictationApi.uploadDictation(
                    userId = user.id,
                    dictation = updatedDictation,
                    dictationFile = decryptedAudioFile,
                    languageCode = languageCode,
                    numberOfSpeakers = numberOfSpeakers,
                    attachmentFile = attachmentFile
                )
            }
            // tries counts finished uploads. With maxTries 3, a third conflict fails the tries <
            // maxTries check and is returned as ApiError; with maxTries of 1 or less, a conflict
            // is never retried.
            tries++
            if (tries < maxTries && uploadResult is Failure && uploadResult.error is ClientError &&
                uploadResult.error.code == 409 &&
                uploadResult.error.errorName == UploadDictationErrors.DICTATION_FILE_ALREADY_EXISTS.errorName
            ) {
                logger.w("File name ${audioFile.name} already exists on the server.")
                val fileNamePattern = getDictationAudioFileNamePattern(user)
                // The rejected name is added to the known names so the generated name differs from
                // the one the server just refused.
                val updatedFileName = generateAutoIncrementingFileName(
                    existingFileNames + audioFile.name, true, fileNamePattern, dictation.audioType.extension, 1,
                    getDictationAudioFileNameExistsSuffix()
                )
                // Only a successful rename continues the loop; either failure ends the upload with
                // the matching output.
                when (val renameResult = renameDictationAudioFile(updatedDictation, updatedFileName)) {
                    is RenameDictationAudioFile.Output.Success -> {
                        updatedDictation = renameResult.updatedDictation
                        audioFile = renameResult.updatedAudioAttachmentFile.file
                    }
                    RenameDictationAudioFile.Output.FileSystemError -> return FileSystemError
                    RenameDictationAudioFile.Output.UnexpectedError -> return UnexpectedError
                }
            } else {
                // Any result that is not a Failure counts as a successful upload.
                return if (uploadResult is Failure) {
                    logger.e("Upload of new dictation ${dictation.id} failed!")
                    ApiError(uploadResult.error)
                } else {
                    logger.i("Upload of new dictation ${dictation.id} successful!")
                    Success(updatedDictation)
                }
            }
        }
    }

    /**
     * Names matched against ClientError.errorName from the server. Only
     * DICTATION_FILE_ALREADY_EXISTS triggers a retry in this class.
     */
    enum class UploadDictationErrors(val errorName: String) {

        /**
         * Given dictation file name already exists, therefore retry with unique file name.
         */
        DICTATION_FILE_ALREADY_EXISTS("Dictation_file_already_exists"),

        CANNOT_CREATE_FINAL_DIRECTORY("Cannot_create_final_directory")
    }
}
