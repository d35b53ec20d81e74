/*
 * Downloads a dictation's files and reports byte progress through a callback. On success it
 * returns the dictation, and otherwise one of several distinct failure kinds.
 */
package torleza.usecase

import torleza.entity.Dictation

interface DownloadDictationFiles {
    suspend operator fun invoke(
        dictation: Dictation,
        onProgress: (
            totalBytesRead: Long,
            totalBytesNeeded: Long,
        ) -> Unit,
    ): Output

    sealed class Output {

        /**
         * Carries the dictation, which may differ from the one passed in.
         */
        data class Success(
            val dictation: Dictation,
        ) : Output()

        object NetworkError : Output()

        object ServerError : Output()

        object UnexpectedError : Output()

        object UserNotAuthenticated : Output()

        object FileSystemError : Output()

    }
}
