/*
 * Takes the original dictation together with a DownloadDictationFiles output, so the download
 * result must exist before this is called, and returns one of ten Output cases describing how the
 * dictation can be opened.
 */
package torleza.usecase

import torleza.entity.Dictation

interface PrepareDictationForOpen {

    suspend operator fun invoke(originalDictation: Dictation, downloadDictationFilesOutput: DownloadDictationFiles.Output): Output

    sealed class Output {
        object UserNotAuthenticated : Output()
        object Unavailable : Output()
        object DictationUploading : Output()
        /**
         * Only RecoveredWorkingCopy and ReadWrite carry a working copy alongside the original; the
         * three read-only cases carry just the original dictation.
         */
        data class RecoveredWorkingCopy(val originalDictation: Dictation, val dictationWorkingCopy: Dictation) : Output()
        data class ReadWrite(val originalDictation: Dictation, val dictationWorkingCopy: Dictation) : Output()
        data class ReadOnlyDueToRemoteLocking(val originalDictation: Dictation) : Output()
        data class ReadOnlyDueToDownloadError(val originalDictation: Dictation) : Output()
        data class ReadOnlyDueToSuspendedAccount(val originalDictation: Dictation) : Output()
        object UnexpectedError : Output()
        object FileSystemError : Output()
    }
}
