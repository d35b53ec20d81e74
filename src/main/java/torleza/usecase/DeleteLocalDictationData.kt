/*
 * Deletes a dictation's local data by id, reporting success or a file-system error.
 */
package torleza.usecase

interface DeleteLocalDictationData {
    suspend operator fun invoke(dictationId: String): Output

    sealed class Output {

        object Success : Output()

        object FileSystemError : Output()

    }
}
