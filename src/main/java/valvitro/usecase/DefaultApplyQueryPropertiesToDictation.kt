/*
 * Applies query parameters to a copy of a dictation, each recognised key becoming one dictation
 * property change, and reports whether anything was applied. For each key, invoke picks the
 * property type and its lock and mandatory flags from AppSettings, then hands it to one of two
 * helpers. The helpers update the shared working copy and the two counters that invoke reads to
 * choose the Output. Those fields belong to the instance, so each call depends on invoke resetting
 * them first.
 */
package valvitro.usecase

import torleza.entity.Dictation
import valvitro.entity.DictationProperty
import valvitro.entity.DictationPropertyType
import valvitro.entity.IntData
import valvitro.entity.Priority
import valvitro.entity.PriorityData
import valvitro.entity.TextData
import valvitro.repository.PropertySuggestionsRepository
import kotlinx.coroutines.runBlocking
import settings.entity.AppSettings
import util.log.Logger
import java.util.Locale

/**
 * get a list of parameters corresponding to query properties (worktype, category, and so on)
 * and apply them to the dictation
 */

class DefaultApplyQueryPropertiesToDictation(private val applyDictationPropertyChange: ApplyDictationPropertyChange,
                                            private val appSettings: AppSettings,
                                            private val propertySuggestionsRepository: PropertySuggestionsRepository,
                                            private val logger: Logger): ApplyQueryPropertiesToDictation {

    /**
     * Holds the dictation as it changes during one invoke; each applied property replaces it with
     * the result of applyDictationPropertyChange.
     */
    private lateinit var dictationWorkingCopy: Dictation
    /**
     * Counts values refused for one invoke: the property is locked and the value is not among its
     * suggestions.
     */
    private var lockedProperty = 0
    /**
     * Counts properties actually applied during one invoke, text or priority alike.
     */
    private var parsedProperty = 0

    override suspend operator fun invoke(dictation: Dictation, params: Map<String, String>) : ApplyQueryPropertiesToDictation.Output {

        logger.i("Applying query properties to dictation with params $params")

        // Resets the copy and both counters, since the fields still hold values from any earlier
        // call.
        dictationWorkingCopy = dictation.copy()
        parsedProperty = 0
        lockedProperty = 0

        for (entry in params) {
            // Keys are lowercased with Locale.ROOT so "WorkType" or "DPMBARCODE" match the
            // lowercase companion constants; keys matching none of them are ignored and counted
            // nowhere.
            when (entry.key.lowercase(Locale.ROOT)) {
                worktype -> {
                    applyDictationPropertyTextDataChange(appSettings.worktypesIsLocked, appSettings.mandatoryWorktype, DictationPropertyType.WORK_TYPE, entry.value)
                }
                category -> {
                    applyDictationPropertyTextDataChange(appSettings.categoriesIsLocked, appSettings.mandatoryCategory, DictationPropertyType.CATEGORY, entry.value)
                }
                title -> {
                    // Title is passed as neither locked nor mandatory, so its value is never
                    // checked against suggestions.
                    applyDictationPropertyTextDataChange(false, false, DictationPropertyType.TITLE, entry.value)
                }
                comment -> {
                    applyDictationPropertyTextDataChange(appSettings.commentsIsLocked, appSettings.mandatoryComment, DictationPropertyType.COMMENT, entry.value)
                }
                department -> {
                    applyDictationPropertyTextDataChange(appSettings.departmentsIsLocked, appSettings.mandatoryDepartment, DictationPropertyType.DEPARTMENT, entry.value )
                }
                keyword -> {
                    applyDictationPropertyTextDataChange(appSettings.keywordsIsLocked, appSettings.mandatoryKeyword, DictationPropertyType.KEYWORD, entry.value)
                }
                dpmBarcode -> {
                    applyDictationPropertyTextDataChange(appSettings.barcodesIsLocked, appSettings.mandatoryBarcode, DictationPropertyType.BARCODE, entry.value)
                }
                custom1 -> {
                    applyDictationPropertyTextDataChange(appSettings.customAttributes1IsLocked, appSettings.mandatoryCustomAttribute1, DictationPropertyType.CUSTOM_ATTRIBUTE_1, entry.value)
                }
                custom2 -> {
                    applyDictationPropertyTextDataChange(appSettings.customAttributes2IsLocked, appSettings.mandatoryCustomAttribute2, DictationPropertyType.CUSTOM_ATTRIBUTE_2, entry.value)
                }
                custom3 -> {
                    applyDictationPropertyTextDataChange(appSettings.customAttributes3IsLocked, appSettings.mandatoryCustomAttribute3, DictationPropertyType.CUSTOM_ATTRIBUTE_3, entry.value)
                }
                custom4 -> {
                    applyDictationPropertyTextDataChange(appSettings.customAttributes4IsLocked, appSettings.mandatoryCustomAttribute4, DictationPropertyType.CUSTOM_ATTRIBUTE_4, entry.value)
                }
                custom5 -> {
                    applyDictationPropertyTextDataChange(appSettings.customAttributes5IsLocked, appSettings.mandatoryCustomAttribute5, DictationPropertyType.CUSTOM_ATTRIBUTE_5, entry.value)
                }
                priority -> {
                    // A non-numeric priority value is skipped and is counted neither as parsed nor
                    // as locked.
                    entry.value.toIntOrNull()?.let { applyDictationPropertyIntDataChange(false, false, DictationPropertyType.PRIORITY, it) }
                }
            }
        }

        // Locked skips are checked before the parsed count, so one refused value wins even when
        // others were applied. For example, {worktype=X (locked, not suggested), title=T} ends
        // with lockedProperty=1 and parsedProperty=1, giving LockedPropertiesSkipped that carries
        // the copy with the title applied.
        return when {

            lockedProperty > 0 -> {
                ApplyQueryPropertiesToDictation.Output.LockedPropertiesSkipped(dictationWorkingCopy)
            }
            // Reached only when nothing was refused, so zero here means no recognised key with a
            // usable value was present.
            parsedProperty == 0 -> {
                logger.i("No property found in the param list $params")
                ApplyQueryPropertiesToDictation.Output.NoPropertyFound
            }
            else -> ApplyQueryPropertiesToDictation.Output.Success(dictationWorkingCopy)
        }

    }

    private fun applyDictationPropertyTextDataChange(isPropertyLocked: Boolean, isPropertyMandatory: Boolean, propertyType : DictationPropertyType, propertyTextData: String) {
        val property = DictationProperty(propertyType, TextData(propertyTextData), isPropertyLocked, isPropertyMandatory)
        // A locked property accepts only a value contained in the repository's suggestions for
        // that type's id. A locked value that is found is applied like an unlocked one. An
        // unlocked value is applied without any lookup.
        if (isPropertyLocked && !propertySuggestionsRepository.getPropertySuggestions(propertyType.id).contains(propertyTextData)) {
            logger.i("Property $propertyTextData is not in suggestions list for property $propertyType and is locked")
            lockedProperty++
            return
        }

        // runBlocking waits for the change to finish, so the working copy is updated before the
        // counter moves and before the next parameter is handled.
        runBlocking { dictationWorkingCopy = applyDictationPropertyChange(dictationWorkingCopy, property) }

        parsedProperty++

    }

    private fun applyDictationPropertyIntDataChange(isPropertyLocked: Boolean, isPropertyMandatory: Boolean, propertyType : DictationPropertyType, propertyIntData: Int) {
        // PRIORITY values are wrapped as PriorityData through Priority.fromValue, while any other
        // type would be stored as plain IntData.
        val property = if (propertyType == DictationPropertyType.PRIORITY) DictationProperty(propertyType, PriorityData(Priority.fromValue(propertyIntData)), isPropertyLocked, isPropertyMandatory) else DictationProperty(propertyType, IntData(propertyIntData), isPropertyLocked, isPropertyMandatory)

        runBlocking { dictationWorkingCopy = applyDictationPropertyChange(dictationWorkingCopy, property) }

        parsedProperty++


    }

    companion object {

        /**
         * Values are all lowercase because they are compared against lowercased keys; dpmBarcode
         * is spelled "dpmbarcode" for that reason.
         */
        var worktype = "worktype"
        const val category = "category"
        const val title = "title"
        const val comment = "comment"
        const val department = "department"
        const val keyword = "keyword"
        const val dpmBarcode = "dpmbarcode"
        const val custom1 = "custom1"
        const val custom2 = "custom2"
        const val custom3 = "custom3"
        const val custom4 = "custom4"
        const val custom5 = "custom5"
        const val priority = "priority"

    }

}
