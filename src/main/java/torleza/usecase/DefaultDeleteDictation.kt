/*
 * Deletes a dictation: one that was never uploaded is only deleted locally, and otherwise it is
 * first deleted on the server for the current user and then locally through
 * deleteLocalDictationData. Any remote failure is mapped onto a DeleteDictation.Output value and
 * returned before local data is touched.
 */
package torleza.usecase

import torleza.dictationapi.DictationApi
import torleza.entity.Dictation
import login.usecase.GetCurrentUser
import util.Failure
import util.log.Logger
import util.network.ClientError
import util.network.NetworkError
import util.network.ServerError

class DefaultDeleteDictation(
    private val dictationApi: DictationApi,
    private val getCurrentUser: GetCurrentUser,
    private val deleteLocalDictationData: DeleteLocalDictationData,
    private val logger: Logger
) : DeleteDictation {
    override suspend operator fun invoke(dictation: Dictation): DeleteDictation.Output {
        logger.i("Deleting dictation $dictation")

        // An upload time of zero marks a dictation that never reached the server, so neither a
        // user nor a network call is needed.
        if (dictation.uploadedMillisecondsUtc == 0L) {
            logger.i("Dictation is purely local, deleting it locally")

            return when (deleteLocalDictationData(dictation.id)) {
                DeleteLocalDictationData.Output.Success -> DeleteDictation.Output.Success
                DeleteLocalDictationData.Output.FileSystemError -> DeleteDictation.Output.FileSystemError
            }
        }

        // Without a current user, no remote call is made and nothing is deleted.
        val currentUser = getCurrentUser() ?: return DeleteDictation.Output.UserNotAuthenticated

        val result = dictationApi.deleteDictation(currentUser.id, dictation.id, dictation.originalMetadataFileHash)

        if (result is Failure) {
            val output: DeleteDictation.Output = when (val error = result.error) {
                is ServerError -> DeleteDictation.Output.ServerError
                is NetworkError -> DeleteDictation.Output.NetworkError
                is ClientError -> {
                    // HTTP 401 maps to UserNotAuthenticated, while any other client code, such as
                    // 404, falls to UnexpectedError, as do error types not listed above.
                    if (error.code == 401) {
                        DeleteDictation.Output.UserNotAuthenticated
                    } else {
                        DeleteDictation.Output.UnexpectedError
                    }
                }
                else -> DeleteDictation.Output.UnexpectedError
            }

            logger.e("Failed to delete dictation $dictation remotely! Error: $output")

            return output
        }

        logger.i("Successfully deleted dictation $dictation remotely")

        // Local data is removed only after the server accepted the deletion, so a file system
        // failure here leaves the dictation gone remotely but possibly still partly present
        // locally.
        val deleteLocalDictationDataOutput = deleteLocalDictationData(dictation.id)
        return when (deleteLocalDictationDataOutput) {
            DeleteLocalDictationData.Output.Success -> {
                logger.i("Successfully deleted dictation $dictation locally")
                DeleteDictation.Output.Success
            }
            DeleteLocalDictationData.Output.FileSystemError -> {
                logger.e("Failed to delete dictation $dictation locally!")
                DeleteDictation.Output.FileSystemError
            }
        }
    }
}
