/*
 * Loads one page of dictations for a dictation group, refreshing the local repository from the
 * remote API and falling back to stored data when the call fails. The current user is resolved
 * first; without one, UserNotAuthenticated is returned before any request is made. The same user
 * id, group states, archive flag (true only for ARCHIVE), page and pageSize are passed to both the
 * API and the repository, so both lists cover the same page. On failure the local page is returned
 * inside an error Output chosen from the error type. On success the remote metadata is merged
 * locally and the page is re-read for Success.
 */
package torleza.usecase

import torleza.usecase.LoadRemoteDictationsByGroup.Output
import torleza.dictationapi.DictationApi
import torleza.entity.DictationGroup
import torleza.repository.DictationRepository
import login.usecase.GetCurrentUser
import util.log.Logger
import util.network.ClientError
import util.network.NetworkError
import util.network.ServerError

class DefaultLoadRemoteDictationsByGroup(
    private val dictationRepository: DictationRepository,
    private val dictationApi: DictationApi,
    private val getCurrentUser: GetCurrentUser,
    private val findNewOrUpdatedDictationIds: FindNewOrUpdatedDictationIds,
    private val deleteLocalDictationIfDeletedRemotely: DeleteLocalDictationIfDeletedRemotely,
    private val setUploadStateOfDictation: SetUploadStateOfDictation,
    private val logger: Logger
) : LoadRemoteDictationsByGroup {

    override suspend fun invoke(
        dictationGroup: DictationGroup,
        page: Int,
        pageSize: Int
    ): Output {
        val currentUser = getCurrentUser()
            ?: return Output.UserNotAuthenticated
        logger.i("Loading dictations for group $dictationGroup, page $page, pageSize $pageSize")
        val (remoteTorleZa, error) = dictationApi.getDictations(
            userId = currentUser.id,
            states = dictationGroup.states,
            isArchived = dictationGroup == DictationGroup.ARCHIVE,
            page = page,
            pageSize = pageSize
        )
        // A null list marks a failed request and error then carries the cause; the local page,
        // with upload states applied, is still returned in every outcome except a 401.
        if (null == remoteTorleZa) {
            logger.w("Remote dictations could not be loaded!", error.toString())
            val localTorleZa = dictationRepository.getDictationsOrderedByLastModified(
                userId = currentUser.id,
                states = dictationGroup.states,
                isArchived = dictationGroup == DictationGroup.ARCHIVE,
                page = page,
                pageSize = pageSize
            ).let { setUploadStateOfDictation(it) }
            return when (error) {
                is ClientError -> {
                    // A 401 client error is treated like a missing user and drops the local data;
                    // any other client code becomes UnexpectedError.
                    if (error.code == 401) {
                        Output.UserNotAuthenticated
                    } else {
                        Output.UnexpectedError(localTorleZa, currentUser)
                    }
                }

                is ServerError -> Output.ServerError(localTorleZa, currentUser)

                is NetworkError -> Output.NetworkError(localTorleZa, currentUser)

                else -> Output.UnexpectedError(localTorleZa, currentUser)
            }
        } else {
            val remoteDictationIds = remoteTorleZa.map { it.id }.toSet()
            logger.i("Loaded ${remoteTorleZa.size} remote dictations")

            // Snapshot of the local page taken before any deletion or save, used both for the
            // remote-deletion check and as the baseline for change detection. Only entries with a
            // nonzero uploadedMillisecondsUtc whose id is missing from this remote page are passed
            // to deleteLocalDictationIfDeletedRemotely; for example, local ids a, b, c against
            // remote a, c hands over b if it was uploaded.
            val localTorleZa = dictationRepository.getDictationsOrderedByLastModified(
                userId = currentUser.id,
                states = dictationGroup.states,
                isArchived = dictationGroup == DictationGroup.ARCHIVE,
                page = page,
                pageSize = pageSize
            ).toMutableList()

            //Delete local dictations deleted remotely
            localTorleZa
                .filter { local ->
                    local.uploadedMillisecondsUtc != 0L && local.id !in remoteDictationIds
                }.forEach() { localDictation ->
                    deleteLocalDictationIfDeletedRemotely(localDictation)
                }

            logger.i("Saving remote dictation metadata locally")
            // Remote metadata is stored before the re-read below, so the returned page reflects
            // it.
            dictationRepository.updateOrAddDictations(remoteTorleZa)

            val dictationIdsFoundForChangeNotification =
                findNewOrUpdatedDictationIds(localTorleZa, remoteTorleZa)
            logger.i("Dictations found for change notification: $dictationIdsFoundForChangeNotification")

            // Re-reads the page after the deletions and the save, so the Success list comes from
            // the repository rather than from the raw remote response.
            val localList = dictationRepository.getDictationsOrderedByLastModified(
                userId = currentUser.id,
                states = dictationGroup.states,
                isArchived = dictationGroup == DictationGroup.ARCHIVE,
                page = page,
                pageSize = pageSize
            )
                .let { setUploadStateOfDictation(it) }

            return Output.Success(
                dictations = localList,
                changedDictationIds = dictationIdsFoundForChangeNotification,
                user = currentUser
            )
        }
    }
}
