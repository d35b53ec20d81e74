/*
 * Suspending call that applies a new state to a dictation working copy and reports the outcome as
 * a sealed result: either success or one of four failure objects.
 */
package torleza.usecase

import torleza.entity.Dictation
import torleza.entity.DictationState

interface ChangeRemoteDictationState {
    suspend operator fun invoke(
        dictationWorkingCopy: Dictation,
        newState: DictationState
    ): Output

    sealed class Output {
        /**
         * The internal constructor and fields restrict creating a Success, and reading both
         * updated dictations, to this module.
         */
        data class Success internal constructor(
            internal val updatedOriginalDictation: Dictation,
            internal val updatedDictationWorkingCopy: Dictation,
        ): Output()
        object UserNotAuthenticated : Output()
        object NetworkError : Output()
        object ServerError : Output()
        object UnexpectedError : Output()
    }
}
