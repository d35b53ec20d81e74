/*
 * Turns a dictation into grouped property lists, one entry per DictationPropertyGroup: title,
 * details, priority, fixed text properties and five custom attributes. Each DictationProperty
 * pairs a type with typed data (text, int, UTC milliseconds or priority). Where app settings
 * define them, it also carries lock and mandatory flags and a custom title. The map is built fresh
 * on every call from the dictation, the current user service and the settings. Only the
 * created-date source and whether a due date appears vary with state.
 */
package valvitro.usecase

import torleza.entity.Dictation
import valvitro.entity.DictationProperty
import valvitro.entity.DictationPropertyType
import valvitro.entity.IntData
import valvitro.entity.MillisecondsUtcData
import valvitro.entity.PriorityData
import valvitro.entity.TextData
import login.entity.Service
import login.repository.UserRepository
import settings.entity.AppSettings

class DefaultGetDictationPropertyList(
    private val userRepository: UserRepository,
    private val appSettings: AppSettings
) : GetDictationPropertyList {

    override operator fun invoke(
        dictation: Dictation
    ): Map<GetDictationPropertyList.DictationPropertyGroup, List<DictationProperty>> {

        // mutableMapOf keeps insertion order, so iterating the result yields TITLE, DETAILS,
        // PRIORITY, PROPERTIES, CUSTOM, matching the enum order.
        val map = mutableMapOf<GetDictationPropertyList.DictationPropertyGroup, List<DictationProperty>>()

        val titleProperties = mutableListOf<DictationProperty>()
        // Title and priority pass only type and data, with no lock, mandatory or title values.
        titleProperties.add(
            DictationProperty(
                DictationPropertyType.TITLE,
                TextData(dictation.title)
            )
        )
        map[GetDictationPropertyList.DictationPropertyGroup.TITLE] = titleProperties

        val detailsProperties = mutableListOf<DictationProperty>()
        // State is carried as its numeric id, not as the enum value.
        detailsProperties.add(
            DictationProperty(
                type = DictationPropertyType.STATE,
                data = IntData(dictation.state.id)
            )
        )
        // A UTC creation time of zero falls back to the local creation time. For example,
        // createDateTimeMillisecondsUtc = 0 with createdMillisecondsLocal = 5000 gives a
        // CREATED_DATE of 5000, still wrapped as MillisecondsUtcData with the same false flag.
        if (dictation.createDateTimeMillisecondsUtc != 0L) {
            detailsProperties.add(
                DictationProperty(
                    type = DictationPropertyType.CREATED_DATE,
                    data = MillisecondsUtcData(dictation.createDateTimeMillisecondsUtc, false)
                )
            )
        } else {
            detailsProperties.add(
                DictationProperty(
                    type = DictationPropertyType.CREATED_DATE,
                    data = MillisecondsUtcData(dictation.createdMillisecondsLocal, false)
                )
            )
        }
        detailsProperties.add(
            DictationProperty(
                type = DictationPropertyType.LAST_MODIFIED_DATE,
                data = MillisecondsUtcData(dictation.lastModifiedMillisecondsUtc, false)
            )
        )
        // The due date row is left out entirely for the one Service value compared here. For every
        // other service it appears, with its mandatory flag taken from settings. The due date is
        // also the only date built with true as the second MillisecondsUtcData argument.
        if (userRepository.getCurrentService() != Service.SPEECHEXEC_ENTERPRISE) {
            detailsProperties.add(
                DictationProperty(
                    type = DictationPropertyType.DUE_DATE,
                    data = MillisecondsUtcData(dictation.dueDateMillisecondsUtc, true),
                    isMandatory = appSettings.mandatoryDueDate
                )
            )
        }
        // The comment can be locked and made mandatory independently through two separate
        // settings.
        detailsProperties.add(
            DictationProperty(
                type = DictationPropertyType.COMMENT,
                data = TextData(dictation.comment),
                isLocked = appSettings.commentsIsLocked,
                isMandatory = appSettings.mandatoryComment
            )
        )
        map[GetDictationPropertyList.DictationPropertyGroup.DETAILS] = detailsProperties

        val priorityProperties = mutableListOf<DictationProperty>()
        // The priority group always holds exactly one entry, built from the dictation's priority
        // enum.
        priorityProperties.add(
            DictationProperty(
                DictationPropertyType.PRIORITY,
                PriorityData(dictation.priorityEnum)
            )
        )
        map[GetDictationPropertyList.DictationPropertyGroup.PRIORITY] = priorityProperties

        val properties = mutableListOf<DictationProperty>()
        // Here the locked and mandatory settings are passed positionally, in the same order as the
        // named isLocked and isMandatory arguments used elsewhere in this method. Reordering those
        // constructor parameters would silently swap them in this group.
        properties.add(
            DictationProperty(
                DictationPropertyType.WORK_TYPE,
                TextData(dictation.workType),
                appSettings.worktypesIsLocked,
                appSettings.mandatoryWorktype
            )
        )
        properties.add(
            DictationProperty(
                DictationPropertyType.CATEGORY,
                TextData(dictation.category),
                appSettings.categoriesIsLocked,
                appSettings.mandatoryCategory
            )
        )
        properties.add(
            DictationProperty(
                DictationPropertyType.DEPARTMENT,
                TextData(dictation.department),
                appSettings.departmentsIsLocked,
                appSettings.mandatoryDepartment
            )
        )
        properties.add(
            DictationProperty(
                DictationPropertyType.KEYWORD,
                TextData(dictation.keyword),
                appSettings.keywordsIsLocked,
                appSettings.mandatoryKeyword
            )
        )
        // The barcode value is read from the dictation's dpmBarcode field.
        properties.add(
            DictationProperty(
                DictationPropertyType.BARCODE,
                TextData(dictation.dpmBarcode),
                appSettings.barcodesIsLocked,
                appSettings.mandatoryBarcode
            )
        )
        map[GetDictationPropertyList.DictationPropertyGroup.PROPERTIES] = properties

        val customProperties = mutableListOf<DictationProperty>()
        // Only the custom attributes pass a title, taken from settings, alongside their numbered
        // lock and mandatory flags. Attributes 1 to 5 map one-to-one to custom1 to custom5.
        customProperties.add(
            DictationProperty(
                type = DictationPropertyType.CUSTOM_ATTRIBUTE_1,
                data = TextData(dictation.custom1),
                isLocked = appSettings.customAttributes1IsLocked,
                isMandatory = appSettings.mandatoryCustomAttribute1,
                title = appSettings.customAttribute1title
            )
        )
        customProperties.add(
            DictationProperty(
                type = DictationPropertyType.CUSTOM_ATTRIBUTE_2,
                data = TextData(dictation.custom2),
                isLocked = appSettings.customAttributes2IsLocked,
                isMandatory = appSettings.mandatoryCustomAttribute2,
                title = appSettings.customAttribute2title
            )
        )
        customProperties.add(
            DictationProperty(
                type = DictationPropertyType.CUSTOM_ATTRIBUTE_3,
                data = TextData(dictation.custom3),
                isLocked = appSettings.customAttributes3IsLocked,
                isMandatory = appSettings.mandatoryCustomAttribute3,
                title = appSettings.customAttribute3title
            )
        )
        customProperties.add(
            DictationProperty(
                type = DictationPropertyType.CUSTOM_ATTRIBUTE_4,
                data = TextData(dictation.custom4),
                isLocked = appSettings.customAttributes4IsLocked,
                isMandatory = appSettings.mandatoryCustomAttribute4,
                title = appSettings.customAttribute4title
            )
        )
        customProperties.add(
            DictationProperty(
                type = DictationPropertyType.CUSTOM_ATTRIBUTE_5,
                data = TextData(dictation.custom5),
                isLocked = appSettings.customAttributes5IsLocked,
                isMandatory = appSettings.mandatoryCustomAttribute5,
                title = appSettings.customAttribute5title
            )
        )
        map[GetDictationPropertyList.DictationPropertyGroup.CUSTOM] = customProperties

        return map
    }
}
