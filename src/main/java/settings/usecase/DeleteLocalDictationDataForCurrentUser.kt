/*
 * Deletes the local data of each dictation that the repository holds for the current user, one
 * dictation at a time. It returns false at once when there is no user. Otherwise it returns true
 * only if every deletion succeeded, which includes the case where the user has no dictations.
 */
package settings.usecase

import torleza.repository.DictationRepository
import torleza.usecase.DeleteLocalDictationData
import login.usecase.GetCurrentUser
import util.log.Logger

class DeleteLocalDictationDataForCurrentUser(
    private val getCurrentUser: GetCurrentUser,
    private val dictationRepository: DictationRepository,
    private val deleteLocalDictationData: DeleteLocalDictationData,
    private val logger: Logger,
) : DeleteAllLocalDictationData {
    override suspend fun invoke(): Boolean {
        logger.i("Deleting all local dictation data for the current user")
        val user = getCurrentUser() ?: return false

        val dictations = dictationRepository.getDictations(user.id)
        // map runs every deletion before any result is checked, so a FileSystemError on one
        // dictation does not stop deletion of the rest.
        val results = dictations.map {
            when (deleteLocalDictationData(it.id)) {
                DeleteLocalDictationData.Output.FileSystemError -> false
                DeleteLocalDictationData.Output.Success -> true
            }
        }
        logger.i("Finished deleting all local dictation data for the current user")
        return results.all { it }
    }
}
