/*
 * Copies the work types and categories from MdmConfig into the property suggestion repository and
 * stores the two defaults in AppSettings. One suspending call runs the steps in a fixed order:
 * both lists first, then the defaults on AppSettings, then each default as a single suggestion.
 */
package start.usecase

import valvitro.entity.DictationPropertyType
import valvitro.repository.PropertySuggestionsRepository
import settings.entity.AppSettings
import util.config.MdmConfig

class DefaultApplyMdmSettings(
    private val propertySuggestionsRepository: PropertySuggestionsRepository,
    private val mdmConfig: MdmConfig,
    private val appSettings: AppSettings,
) : ApplyMdmSettings {
    override suspend fun invoke() {
        propertySuggestionsRepository.addPropertySuggestions(
            type = DictationPropertyType.WORK_TYPE.id,
            values = mdmConfig.worktypes,
        )
        propertySuggestionsRepository.addPropertySuggestions(
            type = DictationPropertyType.CATEGORY.id,
            values = mdmConfig.categories,
        )
        appSettings.defaultDictationWorkType = mdmConfig.defaultWorktype
        appSettings.defaultDictationCategory = mdmConfig.defaultCategory

        // Each default is added on its own, so it is passed to the repository even when the
        // matching list does not contain it.
        propertySuggestionsRepository.addPropertySuggestion(
            type = DictationPropertyType.WORK_TYPE.id,
            value = mdmConfig.defaultWorktype,
        )
        propertySuggestionsRepository.addPropertySuggestion(
            type = DictationPropertyType.CATEGORY.id,
            value = mdmConfig.defaultCategory,
        )
    }
}
