/*
 * Suspending contract: given a dictation and one property, returns a resulting dictation.
 */
package valvitro.usecase

import torleza.entity.Dictation
import valvitro.entity.DictationProperty

interface ApplyDictationPropertyChange {
    suspend operator fun invoke(
        dictation: Dictation,
        property: DictationProperty,
    ): Dictation
}
