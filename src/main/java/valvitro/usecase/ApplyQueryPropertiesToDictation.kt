/*
 * Suspending contract taking a dictation and string parameters, answering with a sealed Output.
 */
package valvitro.usecase

import torleza.entity.Dictation

interface ApplyQueryPropertiesToDictation {

    suspend operator fun invoke(dictation: Dictation, params: Map<String, String>): Output

    sealed class Output {
        data class Success(val dictation: Dictation) : Output()

        /**
         * This outcome, unlike its siblings, holds no dictation.
         */
        object NoPropertyFound : Output()
        data class LockedPropertiesSkipped(val dictation: Dictation) : Output()
    }
}
