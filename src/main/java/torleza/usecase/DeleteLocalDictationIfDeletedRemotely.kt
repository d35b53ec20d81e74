/*
 * Checks a dictation and deletes its local copy when the remote copy is gone.
 */
package torleza.usecase

import torleza.entity.Dictation

interface DeleteLocalDictationIfDeletedRemotely {
    suspend operator fun invoke(dictation: Dictation): Output

    /**
     * Network, server, authentication, unexpected and file-system failures each have a separate
     * case, so callers can tell them apart.
     */
    sealed class Output {

        object Deleted : Output()

        object DeletionNotRequired : Output()

        object NetworkError : Output()

        object ServerError : Output()

        object UnexpectedError : Output()

        object UserNotAuthenticated : Output()

        object FileSystemError : Output()

    }
}
