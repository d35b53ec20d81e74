/*
 * Contract that copies a dictation into a working copy, or reports a file-system error.
 */
package torleza.usecase

import torleza.entity.Dictation

interface CreateDictationWorkingCopy {
    suspend operator fun invoke(originalDictation: Dictation): Output

    sealed class Output {
        data class Success(val dictationWorkingCopy: Dictation) : Output()
        object FileSystemError : Output()
    }
}
