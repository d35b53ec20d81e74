/*
 * Takes a working-copy dictation and returns Success with the merged dictation, or a file-system
 * or unexpected error.
 */
package torleza.usecase

import torleza.entity.Dictation

interface MergeWorkingCopyWithOriginal {

    suspend operator fun invoke(workingCopy: Dictation): Output

    sealed class Output {
        object UnexpectedError : Output()
        object FileSystemError : Output()
        data class Success(val mergedDictation: Dictation) : Output()
    }
}
