/*
 * Contract for building a dictation's properties grouped into a map keyed by the enum groups
 * below.
 */
package valvitro.usecase

import torleza.entity.Dictation
import valvitro.entity.DictationProperty

interface GetDictationPropertyList {

    operator fun invoke(
        dictation: Dictation
    ): Map<DictationPropertyGroup, List<DictationProperty>>

    enum class DictationPropertyGroup {
        TITLE,
        DETAILS,
        PRIORITY,
        PROPERTIES,
        CUSTOM
    }
}
