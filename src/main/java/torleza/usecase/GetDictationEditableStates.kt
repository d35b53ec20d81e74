/*
 * Exposes the set of dictation states reported as editable.
 */
package torleza.usecase

import torleza.entity.DictationState

interface GetDictationEditableStates {
    suspend operator fun invoke(): Set<DictationState>
}
