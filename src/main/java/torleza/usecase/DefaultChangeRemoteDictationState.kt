/*
 * Sends a new dictation state to the server and, on success, stores that state in both the
 * original dictation and its working copy. First the original is resolved from the working copy.
 * The server call sends the original's id and metadata file hash and returns a new hash. That
 * hash, the new state id and the current time are then saved for both copies through the
 * repository, original first. Every failure becomes an output case instead of an exception, and
 * nothing is stored locally when the call fails.
 */
package torleza.usecase

import torleza.dictationapi.DictationApi
import torleza.entity.Dictation
import torleza.entity.DictationState
import torleza.repository.DictationRepository
import login.usecase.GetCurrentUser
import util.Failure
import util.log.Logger
import util.network.ClientError
import util.network.NetworkError
import util.network.ServerError
import util.network.UnexpectedError
import util.time.TimeProvider

class DefaultChangeRemoteDictationState constructor(
    private val getCurrentUser: GetCurrentUser,
    private val dictationApi: DictationApi,
    private val timeProvider: TimeProvider,
    private val getOriginalDictationFromWorkingCopy: GetOriginalDictationFromWorkingCopy,
    private val dictationRepository: DictationRepository,
    private val logger: Logger,
) : ChangeRemoteDictationState {

    override suspend operator fun invoke(
        dictationWorkingCopy: Dictation,
        newState: DictationState,
    ): ChangeRemoteDictationState.Output {
        return when (val originalDictationOutput = getOriginalDictationFromWorkingCopy(dictationWorkingCopy)) {
            is GetOriginalDictationFromWorkingCopy.Output.Success -> {
                val dictation = originalDictationOutput.original
                // The user is looked up only after the original is found, and a null user returns
                // UserNotAuthenticated before any request is made.
                val user = getCurrentUser() ?: return ChangeRemoteDictationState.Output.UserNotAuthenticated
                logger.i("Changing remote dictation state of dictation $dictation to $newState")
                // The metadata hash comes from the original, not from the working copy.
                val networkResult = dictationApi.updateDictationState(
                    userId = user.id,
                    dictationId = dictation.id,
                    stateId = newState.id,
                    metadataFileHash = dictation.originalMetadataFileHash,
                )
                val newMetadataHash = networkResult.getOrNull()
                if (newMetadataHash == null) {
                    logger.e("Failed to change remote dictation state!")
                    // A missing hash in a result that is not a Failure has no error to inspect, so
                    // it reaches the null branch and becomes UnexpectedError.
                    val error = if (networkResult is Failure) networkResult.error else null
                    when (error) {
                        is ClientError -> {
                            // 401 means the user's session is no longer valid
                            when (error.code) {
                                401 -> ChangeRemoteDictationState.Output.UserNotAuthenticated
                                else -> ChangeRemoteDictationState.Output.UnexpectedError
                            }
                        }
                        is ServerError -> ChangeRemoteDictationState.Output.ServerError
                        is NetworkError -> ChangeRemoteDictationState.Output.NetworkError
                        is UnexpectedError -> ChangeRemoteDictationState.Output.UnexpectedError
                        null -> ChangeRemoteDictationState.Output.UnexpectedError
                    }
                } else {
                    logger.i("Successfully changed remote dictation state and retrieved new metadata hash: $newMetadataHash")

                    val newOriginal = dictation.copy(
                        stateId = newState.id,
                        originalMetadataFileHash = newMetadataHash,
                        lastModifiedMillisecondsUtc = timeProvider.millisecondsUtc,
                    )
                    // The working copy keeps its other fields and takes only the three synced
                    // values, so both copies end with the same state, hash and timestamp.
                    val newWorkingCopy = dictationWorkingCopy.copy(
                        stateId = newOriginal.stateId,
                        originalMetadataFileHash = newOriginal.originalMetadataFileHash,
                        lastModifiedMillisecondsUtc = newOriginal.lastModifiedMillisecondsUtc,
                    )
                    dictationRepository.updateOrAddDictation(newOriginal)
                    dictationRepository.updateOrAddDictation(newWorkingCopy)
                    ChangeRemoteDictationState.Output.Success(
                        updatedOriginalDictation = newOriginal,
                        updatedDictationWorkingCopy = newWorkingCopy,
                    )
                }
            }
            // When the original cannot be resolved, this is returned without looking up the user
            // or calling the network.
            GetOriginalDictationFromWorkingCopy.Output.UnexpectedError -> ChangeRemoteDictationState.Output.UnexpectedError
        }
    }
}
