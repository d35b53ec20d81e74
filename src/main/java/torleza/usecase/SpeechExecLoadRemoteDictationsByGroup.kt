/*
 * Loads one page of dictations for a group and, when asked for the first page, first syncs
 * metadata for every local dictation whose originalId is null against the remote server. The
 * current user is resolved first, and the page is read from the repository both before and after
 * the sync so the two snapshots can be compared for new or changed ids. A process-wide atomic flag
 * lets only one caller run the sync at a time, while other callers poll until it clears or about
 * five seconds pass. An API failure ends the call early with an error output carrying the pre-sync
 * page.
 */
package torleza.usecase

import torleza.dictationapi.speechExecEnterprise.SpeechExecEnterpriseDictationApi
import torleza.entity.Dictation
import torleza.entity.DictationGroup
import torleza.entity.DictationState
import torleza.repository.DictationRepository
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.delay
import login.entity.User
import login.usecase.GetCurrentUser
import util.Failure
import util.Success
import util.log.Logger
import util.network.ApiError
import util.network.ClientError
import util.network.NetworkError
import util.network.ServerError
import util.network.UnexpectedError

class SpeechExecLoadRemoteDictationsByGroup(
    private val getCurrentUser: GetCurrentUser,
    private val dictationRepository: DictationRepository,
    private val dictationApi: SpeechExecEnterpriseDictationApi,
    private val findNewOrUpdatedDictationIds: FindNewOrUpdatedDictationIds,
    private val setUploadStateOfDictation: SetUploadStateOfDictation,
    private val logger: Logger
) : LoadRemoteDictationsByGroup {

    private companion object {
        /**
         * This is globally shared for all SpeechExecLoadRemoteDictationsByGroup instances!
         */
        val isLoading = AtomicReference(false)
    }

    override suspend operator fun invoke(
        dictationGroup: DictationGroup,
        page: Int,
        pageSize: Int
    ): LoadRemoteDictationsByGroup.Output {
        logger.i("Loading dictations for group $dictationGroup, page $page, pageSize $pageSize")
        val user = getCurrentUser.invoke() ?: return LoadRemoteDictationsByGroup.Output.UserNotAuthenticated

        // Snapshot taken before any sync; it is the baseline for findNewOrUpdatedDictationIds and
        // the page returned when the API call fails.
        val localDictations = dictationRepository.getDictationsOrderedByLastModified(
            user.id,
            dictationGroup.states,
            dictationGroup == DictationGroup.ARCHIVE,
            page,
            pageSize
        )

        // Refresh metadata of all local dictations (only for the first page)
        val allLocalDictations = dictationRepository.getDictations(user.id)
            .filter { it.originalId == null }
        // The compareAndSet is tried only when the first two checks pass, and it succeeds for just
        // one caller across all instances; a caller that loses skips the sync and falls through to
        // the wait loop below.
        if (page == 1 && allLocalDictations.isNotEmpty() && isLoading.compareAndSet(false, true)) {
            try {
            logger.i("Fetching up-to-date metadata for all local dictations")
            val result = dictationApi.getDictationsById(user.id, allLocalDictations.map { it.id })
            when (result) {
                is Failure -> {
                    logger.w("Failed to get latest metadata from API for dictations!")
                    isLoading.set(false)
                    // Returns early with the pre-sync page marked with upload state; a 401 client
                    // error yields UserNotAuthenticated instead, without dictations.
                    return result.error.toOutput(setUploadStateOfDictation.invoke(localDictations), user)
                }
                is Success -> {
                    val remoteDictationsById = result.value.associateBy { it.id }
                    val updatedLocalDictations = mutableListOf<Dictation>()

                    for (localDictation in allLocalDictations) {
                        val remoteDictation = remoteDictationsById[localDictation.id]
                        // No remote match is treated as a remote deletion unless the dictation is
                        // suspended mid-recording, which has not reached the server yet and is
                        // left untouched.
                        if (remoteDictation == null && localDictation.stateId != DictationState.RECORDING_SUSPENDED.id) {
                            logger.w("Local dictation with deleted remote counterpart detected: $localDictation")
                            // If there is no remote counterpart, this means the dictation was deleted remotely!
                            moveDictationToTranscriptionPending(localDictation)
                        } else if (remoteDictation == null) {
                            // recording is not yet on remote
                            logger.i("Skipping local dictation in SUSPENDED state: $localDictation")
                            continue
                        } else {
                            // this only updates the most relevant properties of a local dictation
                            updatedLocalDictations.add(
                                localDictation.copy(
                                    stateId = remoteDictation.stateId,
                                    isArchived = remoteDictation.isArchived,
                                    hasTranscription = remoteDictation.hasTranscription,
                                    hasAttachments = remoteDictation.hasAttachments,
                                    lastModifiedMillisecondsUtc = remoteDictation.lastModifiedMillisecondsUtc,
                                    uploadedMillisecondsUtc = remoteDictation.uploadedMillisecondsUtc
                                )
                            )
                        }
                    }
                    // Only dictations with a remote match are saved here, in one batch; those
                    // moved to pending were already saved one by one.
                    dictationRepository.updateOrAddDictations(updatedLocalDictations)
                    isLoading.set(false)
                }
            }
            } finally {
                // Clears the flag even when the API or repository throws, so waiting callers are
                // not held until the timeout.
                isLoading.set(false)
            }
        }

        // wait for background process to finish loading
        val sleepMs = 50L
        val timeoutMs = 1000L * 5L
        var totalSleepMs = 0L
        // Polls every 50 ms: totalSleepMs reaches 5050 after 100 delays, so a caller waits at most
        // about 5000 ms before reading the page anyway.
        while (isLoading.get() == true) {
            logger.i("Waiting for loading to finish...")
            totalSleepMs += sleepMs
            if (totalSleepMs > timeoutMs) break
            delay(sleepMs)
        }

        // Get final state
        val dictationsOnPage = dictationRepository.getDictationsOrderedByLastModified(
            user.id,
            dictationGroup.states,
            dictationGroup == DictationGroup.ARCHIVE,
            page,
            pageSize
        )
        // Re-reads the page after the sync, adds upload state, and reports which ids differ from
        // the baseline snapshot.
        val dictationsWithUploadState = setUploadStateOfDictation.invoke(dictationsOnPage)
        return LoadRemoteDictationsByGroup.Output.Success(
            dictationsWithUploadState,
            findNewOrUpdatedDictationIds.invoke(localDictations, dictationsWithUploadState),
            user
        )
    }

    /**
     * Maps API errors to outputs, passing the given dictations along in every case except a 401.
     */
    private fun ApiError.toOutput(localDictations: List<Dictation>, user: User) = when (this) {
        is ClientError -> when (code) {
            401 -> LoadRemoteDictationsByGroup.Output.UserNotAuthenticated
            else -> LoadRemoteDictationsByGroup.Output.UnexpectedError(localDictations, user)
        }
        is ServerError -> LoadRemoteDictationsByGroup.Output.ServerError(localDictations, user)
        is NetworkError -> LoadRemoteDictationsByGroup.Output.NetworkError(localDictations, user)
        is UnexpectedError -> LoadRemoteDictationsByGroup.Output.UnexpectedError(localDictations, user)
    }

    private suspend fun moveDictationToTranscriptionPending(
        localDictation: Dictation
    ) {
        // ensure the dictation is still local and not on a remote server anymore
        val updatedDictation = localDictation.copy(
            stateId = DictationState.TRANSCRIPTION_PENDING.id,
            uploadedMillisecondsUtc = 0L
        )
        // Written immediately rather than in the batch update, with uploadedMillisecondsUtc reset
        // to zero alongside the pending state.
        dictationRepository.updateOrAddDictation(updatedDictation)

        logger.i("Local dictation moved to TRANSCRIPTION_PENDING: $updatedDictation")
    }
}
