/*
 * Suspending predicate that returns a Boolean for a given dictation.
 */
package torleza.usecase

import torleza.entity.Dictation

interface CheckDictationIsEditable {
    suspend operator fun invoke(dictation: Dictation): Boolean
}
