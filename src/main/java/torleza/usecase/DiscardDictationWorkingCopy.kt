/*
 * Discards the working copy kept for a dictation, keyed by the original dictation's id.
 */
package torleza.usecase

interface DiscardDictationWorkingCopy {
    suspend operator fun invoke(originalDictationId: String): Output

    sealed class Output {

        object Success : Output()

        object FileSystemError : Output()

    }
}
