/*
 * Deletes a dictation and reports the outcome as one Output value. Each failure kind is a separate
 * singleton, so callers can branch on it with when.
 */
package torleza.usecase

import torleza.entity.Dictation

interface DeleteDictation {

    sealed class Output {
        object Success : Output()

        object UserNotAuthenticated : Output()

        object FileSystemError : Output()

        object ServerError : Output()

        object NetworkError : Output()

        object UnexpectedError : Output()
    }

    suspend operator fun invoke(dictation: Dictation): Output
}
