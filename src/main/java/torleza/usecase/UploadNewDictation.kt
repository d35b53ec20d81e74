package torleza.usecase

import torleza.entity.Dictation
import util.io.File

/**
 * Returns a sealed Output instead of throwing, so callers must handle every case.
 */
interface UploadNewDictation {

    suspend operator fun invoke(
        dictation: Dictation,
        /** max times to try to upload the dictation object content again when the process fails. */
        maxTries: Int,
        languageCode: String? = null,
        numberOfSpeakers: Int? = null,
        attachmentFile: File? = null
    ): Output

    /**
     * Failures are split into authentication, file system, API and unexpected kinds.
     */
    sealed class Output {
        /**
         * Carries the dictation already on the server, so callers can use it without uploading
         * again.
         */
        data class DictationAlreadyUploaded(val existingDictation: Dictation) : Output()
        object UserNotAuthenticated : Output()
        object FileSystemError : Output()
        data class ApiError(val error: util.network.ApiError) : Output()

        /** Unexpected error. */
        object UnexpectedError : Output()

        /** A new dictation was uploaded to the server successfully. */
        data class Success(val dictation: Dictation) : Output()
    }
}
