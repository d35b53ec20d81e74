/*
 * Drives the detail screen for one dictation property: it holds the current Setting and the chosen
 * default, handles the view's delete, add, default-pick and mandatory-toggle events, and redraws
 * the screen after each change that alters the option list or the default. Adds and deletes go
 * through PropertySuggestionsRepository, then generateSetting rebuilds the Setting from the
 * repository's current suggestions, so the repository is the source of the option list. Default
 * values and mandatory flags are written to AppSettings through when-branches keyed on
 * SettingType. onAttachView should run first, since it seeds selectedValue from the incoming
 * setting.
 */
package settings

import valvitro.entity.DictationPropertyType
import valvitro.repository.PropertySuggestionsRepository
import kotlin.coroutines.CoroutineContext
import settings.entity.AppSettings
import settings.entity.MultipleChoiceOption
import settings.entity.Setting
import settings.entity.SettingData
import settings.entity.SettingType
import settings.entity.SettingType.*
import util.analytics.Analytics
import util.analytics.ScreenView
import util.log.Logger

/**
 * Keeps setting and selectedValue as mutable state; each handler replaces setting with a freshly
 * built one instead of editing the old one. mainContext is a plain constructor parameter and is
 * not stored.
 */
class PropertyDetailPresenter(
    mainContext: CoroutineContext,
    private val propertySuggestionsRepository: PropertySuggestionsRepository,
    private val appSettings: AppSettings,
    private var setting: Setting,
    private val analytics: Analytics,
    override val logger: Logger
) : PropertyDetailContract.Presenter {

    override var view: PropertyDetailContract.View? = null

    /**
     * Worked out once from the initial setting's type; every rebuilt setting keeps that same type,
     * so the two stay matched. Types without a branch fall back to WORK_TYPE, so their suggestions
     * are read and written under the work type id.
     */
    private var propertyType: DictationPropertyType = getDictationPropertyTypeFromSettingType(
        setting.type)

    /**
     * Name of the option chosen as default, or null when none is chosen; it is passed to
     * generateSetting after each change to mark the selected option.
     */
    private var selectedValue: String? = null

    /**
     * Logs the screen view, seeds selectedValue from the setting's current choice and draws the
     * screen; every view call here goes through ?. so nothing is shown if view is still null.
     */
    override fun onAttachView(view: PropertyDetailContract.View) {
        analytics.screenView(ScreenView.DICTATION_PROPERTIES_DETAIL_SETTINGS)

        val value = setting.data
        // Only multiple-choice data carries a selection; any other data leaves no default chosen.
        selectedValue = if (value is SettingData.MultipleChoice) {
            value.selected?.name
        } else {
            null
        }
        showPropertyDetails()
    }

    override fun onDetachView() {

    }

    /**
     * Deletes nothing yet; it asks the view to confirm and passes the index along so
     * onPropertyDeleteWarningAccepted can act on it.
     */
    override fun onDeletedPropertySelected(index: Int) {
        logger.i("onDeletedPropertySelected with index: $index")
        view?.showDeletePropertyConfirmationWarning(index)
    }

    /**
     * An index outside the option list makes getOrNull return null, so the call then does nothing.
     */
    override fun onPropertyDeleteWarningAccepted(index: Int) {
        val value = setting.data
        if (value is SettingData.MultipleChoice) {
            value.options.getOrNull(index)?.let {
                logger.i("onPropertyDeleteWarningAccepted with value: ${it.name}")

                // If the removed option was the chosen default, the selection is dropped so the
                // rebuilt setting marks no option as selected.
                if (it.name == selectedValue) {
                    logger.i("value is a selected value")
                    selectedValue = null
                }

                // The repository changes before the rebuild because generateSetting reads the
                // option list back from it.
                propertySuggestionsRepository.deletePropertySuggestion(propertyType.id, it.name)

                setting = generateSetting(propertyType, setting.type, selectedValue ?: "")
                showPropertyDetails()
            }
        }
    }

    /**
     * Adds the value as a suggestion and redraws; the current default stays selected as long as
     * its name is still among the suggestions.
     */
    override fun onPropertyAdded(value: String) {
        logger.i("onPropertyAdded with value: $value")
        propertySuggestionsRepository.addPropertySuggestion(propertyType.id, value)
        setting = generateSetting(propertyType, setting.type, selectedValue ?: "")
        showPropertyDetails()
    }

    /**
     * Writes the flag to the AppSettings field for this setting type. DUE_DATE has a mandatory
     * branch here but no default-value branch in onDefaultPropertySelected. The screen is not
     * redrawn.
     */
    override fun onMandatoryChanged(isMandatory: Boolean) {
        logger.i("onMandatoryChanged for setting type ${setting.type.name} with value: $isMandatory")
        // Types with no branch only log an error, yet the analytics event below is still sent.
        when (setting.type) {
            DEFAULT_DICTATION_WORK_TYPE -> appSettings.mandatoryWorktype = isMandatory
            DEFAULT_DICTATION_CATEGORY -> appSettings.mandatoryCategory = isMandatory
            DEFAULT_DICTATION_DEPARTMENT -> appSettings.mandatoryDepartment = isMandatory
            DEFAULT_DICTATION_KEYWORD -> appSettings.mandatoryKeyword = isMandatory
            DEFAULT_DICTATION_BARCODE -> appSettings.mandatoryBarcode = isMandatory
            DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_1 -> appSettings.mandatoryCustomAttribute1 = isMandatory
            DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_2 -> appSettings.mandatoryCustomAttribute2 = isMandatory
            DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_3 -> appSettings.mandatoryCustomAttribute3 = isMandatory
            DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_4 -> appSettings.mandatoryCustomAttribute4 = isMandatory
            DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_5 -> appSettings.mandatoryCustomAttribute5 = isMandatory
            DEFAULT_DICTATION_COMMENT -> appSettings.mandatoryComment = isMandatory
            DUE_DATE -> appSettings.mandatoryDueDate = isMandatory
            else -> logger.e("Unknown setting type: ${setting.type}")
        }
        analytics.dictationPropertyMandatoryChanged(isMandatory, setting.type)
    }

    override fun onCloseClick() {
        view?.close()
    }

    /**
     * Tapping the option that is already the default clears it; tapping another makes it the
     * default. With options A and B and A chosen, index 0 gives null and index 1 gives B.
     */
    override fun onDefaultPropertySelected(index: Int) {
        val data = setting.data
        if (data is SettingData.MultipleChoice) {
            data.options.getOrNull(index)?.let {
                logger.i("onDefaultPropertySelected with value: ${it.name}")
                if (it.name == selectedValue) {
                    selectedValue = null
                    logger.i("value is a selected value, it will be unselected")
                } else {
                    selectedValue = it.name
                }
                // The new value, possibly null, is stored as this type's default in AppSettings
                // before the screen is rebuilt.
                when (setting.type) {
                    DEFAULT_DICTATION_WORK_TYPE -> appSettings.defaultDictationWorkType = selectedValue
                    DEFAULT_DICTATION_CATEGORY -> appSettings.defaultDictationCategory = selectedValue
                    DEFAULT_DICTATION_DEPARTMENT -> appSettings.defaultDictationDepartment = selectedValue
                    DEFAULT_DICTATION_KEYWORD -> appSettings.defaultDictationKeyword = selectedValue
                    DEFAULT_DICTATION_BARCODE -> appSettings.defaultDictationBarcode = selectedValue
                    DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_1 -> appSettings.defaultDictationCustomAttribute1 = selectedValue
                    DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_2 -> appSettings.defaultDictationCustomAttribute2 = selectedValue
                    DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_3 -> appSettings.defaultDictationCustomAttribute3 = selectedValue
                    DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_4 -> appSettings.defaultDictationCustomAttribute4 = selectedValue
                    DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_5 -> appSettings.defaultDictationCustomAttribute5 = selectedValue
                    DEFAULT_DICTATION_COMMENT -> appSettings.defaultDictationComment = selectedValue
                    else -> logger.e("Unknown setting type: ${setting.type}")
                }
                // Rebuilt from the repository so the view shows the new selection against the
                // current list.
                setting = generateSetting(propertyType, setting.type, selectedValue ?: "")
                showPropertyDetails()
            }
        }
    }

    /**
     * Sends the view the current setting with the lock and mandatory flags read from AppSettings
     * for its type.
     */
    private fun showPropertyDetails() {
        view?.showPropertyDetails(
            setting = setting,
            isPropertyLocked = getPropertyIsLocked(setting.type),
            isDefaultValueLocked = getDefaultValueIsLocked(setting.type),
            isMandatory = getPropertyIsMandatory(setting.type),
            isMandatoryLocked = getMandatoryIsLocked(setting.type)
        )
    }

    /**
     * Whether the default value may be changed is read per type from AppSettings; unmapped types
     * count as unlocked.
     */
    private fun getDefaultValueIsLocked(type: SettingType): Boolean {
        return when (type) {
            DEFAULT_DICTATION_WORK_TYPE -> appSettings.defaultWorktypeIsLocked
            DEFAULT_DICTATION_CATEGORY -> appSettings.defaultCategoryIsLocked
            DEFAULT_DICTATION_DEPARTMENT -> appSettings.defaultDepartmentIsLocked
            DEFAULT_DICTATION_KEYWORD -> appSettings.defaultKeywordIsLocked
            DEFAULT_DICTATION_BARCODE -> appSettings.defaultBarcodeIsLocked
            DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_1 -> appSettings.defaultCustomAttribute1IsLocked
            DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_2 -> appSettings.defaultCustomAttribute2IsLocked
            DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_3 -> appSettings.defaultCustomAttribute3IsLocked
            DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_4 -> appSettings.defaultCustomAttribute4IsLocked
            DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_5 -> appSettings.defaultCustomAttribute5IsLocked
            DEFAULT_DICTATION_COMMENT -> appSettings.defaultCommentIsLocked
            else -> false
        }
    }

    /**
     * Maps each default-dictation setting type to the property type whose id keys the suggestions
     * repository.
     */
    private fun getDictationPropertyTypeFromSettingType(type: SettingType): DictationPropertyType {
        return when (type) {
            DEFAULT_DICTATION_WORK_TYPE -> DictationPropertyType.WORK_TYPE
            DEFAULT_DICTATION_CATEGORY -> DictationPropertyType.CATEGORY
            DEFAULT_DICTATION_DEPARTMENT -> DictationPropertyType.DEPARTMENT
            DEFAULT_DICTATION_KEYWORD -> DictationPropertyType.KEYWORD
            DEFAULT_DICTATION_BARCODE -> DictationPropertyType.BARCODE
            DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_1 -> DictationPropertyType.CUSTOM_ATTRIBUTE_1
            DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_2 -> DictationPropertyType.CUSTOM_ATTRIBUTE_2
            DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_3 -> DictationPropertyType.CUSTOM_ATTRIBUTE_3
            DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_4 -> DictationPropertyType.CUSTOM_ATTRIBUTE_4
            DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_5 -> DictationPropertyType.CUSTOM_ATTRIBUTE_5
            DEFAULT_DICTATION_COMMENT -> DictationPropertyType.COMMENT
            else -> DictationPropertyType.WORK_TYPE
        }
    }

    /**
     * Reads whether the property's list of values is locked; false for any type without a branch.
     */
    private fun getPropertyIsLocked(type: SettingType): Boolean {
        return when (type) {
            DEFAULT_DICTATION_WORK_TYPE -> appSettings.worktypesIsLocked
            DEFAULT_DICTATION_CATEGORY -> appSettings.categoriesIsLocked
            DEFAULT_DICTATION_DEPARTMENT -> appSettings.departmentsIsLocked
            DEFAULT_DICTATION_KEYWORD -> appSettings.keywordsIsLocked
            DEFAULT_DICTATION_BARCODE -> appSettings.barcodesIsLocked
            DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_1 -> appSettings.customAttributes1IsLocked
            DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_2 -> appSettings.customAttributes2IsLocked
            DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_3 -> appSettings.customAttributes3IsLocked
            DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_4 -> appSettings.customAttributes4IsLocked
            DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_5 -> appSettings.customAttributes5IsLocked
            DEFAULT_DICTATION_COMMENT -> appSettings.commentsIsLocked
            else -> false
        }
    }

    /**
     * Reads the same fields onMandatoryChanged writes, DUE_DATE included; false for any other
     * type.
     */
    private fun getPropertyIsMandatory(type: SettingType): Boolean {
        return when (type) {
            DEFAULT_DICTATION_WORK_TYPE -> appSettings.mandatoryWorktype
            DEFAULT_DICTATION_CATEGORY -> appSettings.mandatoryCategory
            DEFAULT_DICTATION_DEPARTMENT -> appSettings.mandatoryDepartment
            DEFAULT_DICTATION_KEYWORD -> appSettings.mandatoryKeyword
            DEFAULT_DICTATION_BARCODE -> appSettings.mandatoryBarcode
            DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_1 -> appSettings.mandatoryCustomAttribute1
            DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_2 -> appSettings.mandatoryCustomAttribute2
            DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_3 -> appSettings.mandatoryCustomAttribute3
            DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_4 -> appSettings.mandatoryCustomAttribute4
            DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_5 -> appSettings.mandatoryCustomAttribute5
            DEFAULT_DICTATION_COMMENT -> appSettings.mandatoryComment
            DUE_DATE -> appSettings.mandatoryDueDate
            else -> false
        }
    }

    /**
     * Reads whether the mandatory switch is locked; DUE_DATE has no branch here and so counts as
     * unlocked.
     */
    private fun getMandatoryIsLocked(type: SettingType): Boolean {
        return when (type) {
            DEFAULT_DICTATION_WORK_TYPE -> appSettings.mandatoryWorktypeIsLocked
            DEFAULT_DICTATION_CATEGORY -> appSettings.mandatoryCategoryIsLocked
            DEFAULT_DICTATION_DEPARTMENT -> appSettings.mandatoryDepartmentIsLocked
            DEFAULT_DICTATION_KEYWORD -> appSettings.mandatoryKeywordIsLocked
            DEFAULT_DICTATION_BARCODE -> appSettings.mandatoryBarcodeIsLocked
            DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_1 -> appSettings.mandatoryCustomAttribute1IsLocked
            DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_2 -> appSettings.mandatoryCustomAttribute2IsLocked
            DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_3 -> appSettings.mandatoryCustomAttribute3IsLocked
            DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_4 -> appSettings.mandatoryCustomAttribute4IsLocked
            DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_5 -> appSettings.mandatoryCustomAttribute5IsLocked
            DEFAULT_DICTATION_COMMENT -> appSettings.mandatoryCommentIsLocked
            else -> false
        }
    }

    /**
     * Builds a multiple-choice Setting from the repository's suggestions for the type, passing
     * each suggestion string as both MultipleChoiceOption arguments. Suggestions A and B with
     * selectedAppSettings B give two options and select the one whose id is B; if no id matches,
     * selected is null.
     */
    private fun generateSetting(type: DictationPropertyType,
                                settingType: SettingType,
                                selectedAppSettings: String): Setting {
        val multipleChoiceOptions =
            propertySuggestionsRepository.getPropertySuggestions(type.id).map {
                MultipleChoiceOption(it, it)
            }
        return Setting(
            type = settingType,
            data = SettingData.MultipleChoice(
                selected = multipleChoiceOptions.find {
                    selectedAppSettings == it.id
                },
                options = multipleChoiceOptions
            )
        )
    }
}
