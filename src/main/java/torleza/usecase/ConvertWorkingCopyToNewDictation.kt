/*
 * Suspending conversion of a working copy that yields either the new dictation or a file system
 * error.
 */
package torleza.usecase

import torleza.entity.Dictation

interface ConvertWorkingCopyToNewDictation {
    suspend operator fun invoke(dictationWorkingCopy: Dictation): Output

    sealed class Output {
        data class Success(val newDictation: Dictation): Output()
        object FileSystemError : Output()
    }
}
