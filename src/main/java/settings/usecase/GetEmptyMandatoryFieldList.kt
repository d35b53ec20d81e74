/*
 * Contract listing the mandatory property types left empty in a given working copy.
 */
package settings.usecase

import torleza.entity.Dictation
import valvitro.entity.DictationPropertyType

interface GetEmptyMandatoryFieldList {
    operator fun invoke(workingCopy: Dictation): List<DictationPropertyType>
}
