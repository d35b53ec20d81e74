/*
 * Reconciles one local dictation with the server. It first checks that a user is signed in and
 * that the dictation is an uploaded original, then asks the API for it. A successful fetch
 * refreshes the local record, a 404 client error removes the local data, and any other API failure
 * maps onto a matching output with local state untouched.
 */
package torleza.usecase

import torleza.dictationapi.DictationApi
import torleza.entity.Dictation
import torleza.repository.DictationRepository
import login.entity.User
import login.usecase.GetCurrentUser
import util.Success
import util.log.Logger
import util.network.ApiError
import util.network.ClientError
import util.network.NetworkError
import util.network.ServerError

internal class DefaultDeleteLocalDictationIfDeletedRemotely(
    private val getCurrentUser: GetCurrentUser,
    private val dictationApi: DictationApi,
    private val deleteLocalDictationData: DeleteLocalDictationData,
    private val dictationRepository: DictationRepository,
    private val logger: Logger
) : DeleteLocalDictationIfDeletedRemotely {

    override suspend fun invoke(dictation: Dictation): DeleteLocalDictationIfDeletedRemotely.Output {
        logger.i("Checking if dictation ${dictation.id} has been deleted remotely...")

        val user: User = getCurrentUser() ?: return DeleteLocalDictationIfDeletedRemotely.Output.UserNotAuthenticated

        // A non-null originalId marks a working copy, and only originals are reconciled, so a
        // working copy is reported as an error and never fetched or deleted.
        if (dictation.originalId != null) {
            logger.e("Dictation is a working copy!")
            return DeleteLocalDictationIfDeletedRemotely.Output.UnexpectedError
        }

        // An upload time of zero means the server has nothing to compare against, so the local
        // dictation is kept.
        if (dictation.uploadedMillisecondsUtc == 0L) {
            logger.i("Dictation ${dictation.id} was never uploaded. Deletion not required.")
            return DeleteLocalDictationIfDeletedRemotely.Output.DeletionNotRequired
        }

        val getDictationResult = dictationApi.getDictation(user.id, dictation.id)
        if (getDictationResult is Success) {
            logger.i("Dictation has not been deleted remotely. Deletion not required.")
            val remoteDictation = getDictationResult.value
            // The remote version overwrites or adds the local record, so a passed check also syncs
            // local data.
            dictationRepository.updateOrAddDictation(remoteDictation)
            return DeleteLocalDictationIfDeletedRemotely.Output.DeletionNotRequired
        }

        // On a non-Success result the second component carries the ApiError, and the non-null
        // assertion throws if it is absent.
        val dictationNotUpdatedError: ApiError = getDictationResult.component2()!!
        if (dictationNotUpdatedError is ClientError && dictationNotUpdatedError.code == 404) {
            logger.i("Dictation has been deleted remotely. Attempting to delete locally...")
            return when (deleteLocalDictationData(dictation.id)) {
                DeleteLocalDictationData.Output.Success -> DeleteLocalDictationIfDeletedRemotely.Output.Deleted
                DeleteLocalDictationData.Output.FileSystemError -> DeleteLocalDictationIfDeletedRemotely.Output.FileSystemError
            }
        } else {
            logger.e("Error checking if local dictation has been deleted remotely!", dictationNotUpdatedError.toString())
            return dictationNotUpdatedError.toOutput()
        }
    }

    /**
     * Server and network errors keep their category, while every other ApiError, including client
     * errors other than 404, becomes UnexpectedError.
     */
    private fun ApiError.toOutput(): DeleteLocalDictationIfDeletedRemotely.Output {
        return when (this) {
            is ServerError -> DeleteLocalDictationIfDeletedRemotely.Output.ServerError
            is NetworkError -> DeleteLocalDictationIfDeletedRemotely.Output.NetworkError
            else -> DeleteLocalDictationIfDeletedRemotely.Output.UnexpectedError
        }
    }
}
