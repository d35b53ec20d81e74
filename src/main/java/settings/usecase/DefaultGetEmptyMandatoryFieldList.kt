/*
 * Lists the dictation properties that AppSettings marks mandatory but that are still empty on a
 * given dictation. Each property is checked only when its mandatory flag is on. Missing properties
 * are added in a fixed order, from work type through the custom attributes and barcode to the due
 * date.
 */
package settings.usecase

import torleza.entity.Dictation
import valvitro.entity.DictationPropertyType
import settings.entity.AppSettings

class DefaultGetEmptyMandatoryFieldList(private val appSettings: AppSettings) : GetEmptyMandatoryFieldList {
    /**
     * Returns a new list on each call, and an empty list means every mandatory field is filled.
     * For example, with comment and keyword both mandatory, comment "" and keyword "abc", the
     * result is [COMMENT].
     */
    override fun invoke(workingCopy: Dictation): MutableList<DictationPropertyType> {
        val emptyMandatoryFields = mutableListOf<DictationPropertyType>()
        // Text fields only count as empty at length zero, so a value made only of spaces passes.
        if (appSettings.mandatoryWorktype && workingCopy.workType.isEmpty()) {
            emptyMandatoryFields.add(DictationPropertyType.WORK_TYPE)
        }
        if (appSettings.mandatoryComment && workingCopy.comment.isEmpty()) {
            emptyMandatoryFields.add(DictationPropertyType.COMMENT)
        }
        if (appSettings.mandatoryCategory && workingCopy.category.isEmpty()) {
            emptyMandatoryFields.add(DictationPropertyType.CATEGORY)
        }
        if (appSettings.mandatoryDepartment && workingCopy.department.isEmpty()) {
            emptyMandatoryFields.add(DictationPropertyType.DEPARTMENT)
        }
        if (appSettings.mandatoryKeyword && workingCopy.keyword.isEmpty()) {
            emptyMandatoryFields.add(DictationPropertyType.KEYWORD)
        }
        if (appSettings.mandatoryCustomAttribute1 && workingCopy.custom1.isEmpty()) {
            emptyMandatoryFields.add(DictationPropertyType.CUSTOM_ATTRIBUTE_1)
        }
        if (appSettings.mandatoryCustomAttribute2 && workingCopy.custom2.isEmpty()) {
            emptyMandatoryFields.add(DictationPropertyType.CUSTOM_ATTRIBUTE_2)
        }
        if (appSettings.mandatoryCustomAttribute3 && workingCopy.custom3.isEmpty()) {
            emptyMandatoryFields.add(DictationPropertyType.CUSTOM_ATTRIBUTE_3)
        }
        if (appSettings.mandatoryCustomAttribute4 && workingCopy.custom4.isEmpty()) {
            emptyMandatoryFields.add(DictationPropertyType.CUSTOM_ATTRIBUTE_4)
        }
        if (appSettings.mandatoryCustomAttribute5 && workingCopy.custom5.isEmpty()) {
            emptyMandatoryFields.add(DictationPropertyType.CUSTOM_ATTRIBUTE_5)
        }
        if (appSettings.mandatoryBarcode && workingCopy.dpmBarcode.isEmpty()) {
            emptyMandatoryFields.add(DictationPropertyType.BARCODE)
        }
        // The due date has no text form, so 0L milliseconds is treated as not set.
        if (appSettings.mandatoryDueDate && workingCopy.dueDateMillisecondsUtc == 0L) {
            emptyMandatoryFields.add(DictationPropertyType.DUE_DATE)
        }
        return emptyMandatoryFields
    }
}
