/*
 * Suspending creation without input that yields the new dictation on success, or else a file
 * system or unexpected error.
 */
package torleza.usecase

import torleza.entity.Dictation

interface CreateDictation {
    suspend operator fun invoke(): Output

    sealed class Output {
        data class Success(
            val dictation: Dictation,
        ) : Output()
        object FileSystemError : Output()
        object UnexpectedError : Output()
    }
}
