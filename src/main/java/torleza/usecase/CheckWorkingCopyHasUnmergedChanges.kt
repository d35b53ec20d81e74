/*
 * Suspending check on a dictation working copy that answers yes, no or unexpected error, rather
 * than returning a Boolean.
 */
package torleza.usecase

import torleza.entity.Dictation

interface CheckWorkingCopyHasUnmergedChanges {
    suspend operator fun invoke(dictationWorkingCopy: Dictation): Output

    sealed class Output {
        object Yes: Output()
        object No: Output()
        object UnexpectedError : Output()
    }

}
