/*
 * Builds the default dictation property settings and the list of mandatory fields from
 * AppSettings, and pushes them, together with the predefined titles, to the attached view. Every
 * property except the due date becomes a multiple-choice setting: its options come from the
 * suggestions repository, and its selection is the stored default matched by id. The due date
 * always becomes a boolean setting holding false values. Both lists are rebuilt on attach and on
 * every focus, and clicks are only forwarded to the view; no setting is written back here.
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
import settings.usecase.GetPredefinedPropertyTitlesForSettings
import util.analytics.Analytics
import util.analytics.ScreenView
import util.log.Logger

class PropertySettingsPresenter(
    mainContext: CoroutineContext,
    private val propertySuggestionsRepository: PropertySuggestionsRepository,
    private val appSettings: AppSettings,
    private val analytics: Analytics,
    private val getPredefinedTitles: GetPredefinedPropertyTitlesForSettings,
    override val logger: Logger
) : PropertySettingsContract.Presenter {

    /**
     * Assigned in onAttachView; the other callbacks use safe calls, so they do nothing while no
     * view has been set.
     */
    override var view: PropertySettingsContract.View? = null

    override fun onAttachView(view: PropertySettingsContract.View) {
        this.view = view
        // Uses the parameter rather than the nullable field, so the first render cannot be
        // skipped; each argument is built fresh from AppSettings and the repository.
        view.showProperties(getAllPropertySettings(), getPredefinedTitles(), getAllMandatoryFields())
        analytics.screenView(ScreenView.DICTATION_PROPERTIES_SETTINGS)
    }

    override fun onDetachView() {}

    override fun onFocus() {
        // Runs the contract's inherited focus handling before the lists are rebuilt.
        super.onFocus()
        val allPropertySettings = getAllPropertySettings()
        val predefinedTitles = getPredefinedTitles()
        val allMandatoryFields = getAllMandatoryFields()
        // Rebuilding here rather than caching means the view shows whatever AppSettings and the
        // repository hold at focus time.
        view?.showProperties(allPropertySettings, predefinedTitles, allMandatoryFields)
        analytics.screenView(ScreenView.DICTATION_PROPERTIES_SETTINGS)
    }

    override fun onPropertyClick(setting: Setting) {
        logger.i("onPropertyClick: $setting")
        view?.openPropertyDetails(setting)
    }

    override fun onCloseClick() {
        view?.close()
    }

    /**
     * The order of these calls is the order in which the settings are shown. Null stored defaults
     * are replaced so that addPropertySetting always receives a String.
     */
    private fun getAllPropertySettings() = mutableListOf<Setting>().apply {
        addPropertySetting(
            this,
            DictationPropertyType.WORK_TYPE,
            SettingType.DEFAULT_DICTATION_WORK_TYPE,
            appSettings.defaultDictationWorkType ?: ""
        )
        addPropertySetting(
            this,
            DictationPropertyType.CATEGORY,
            SettingType.DEFAULT_DICTATION_CATEGORY,
            appSettings.defaultDictationCategory ?: ""
        )
        addPropertySetting(
            this,
            DictationPropertyType.DEPARTMENT,
            SettingType.DEFAULT_DICTATION_DEPARTMENT,
            appSettings.defaultDictationDepartment ?: ""
        )
        addPropertySetting(
            this,
            DictationPropertyType.KEYWORD,
            SettingType.DEFAULT_DICTATION_KEYWORD,
            appSettings.defaultDictationKeyword ?: ""
        )
        addPropertySetting(
            this,
            DictationPropertyType.BARCODE,
            SettingType.DEFAULT_DICTATION_BARCODE,
            appSettings.defaultDictationBarcode ?: ""
        )
        // No stored value is read for the due date, because addPropertySetting ignores
        // selectedAppSettings on the DUE_DATE branch.
        addPropertySetting(
            this,
            DictationPropertyType.DUE_DATE,
            SettingType.DUE_DATE,
            ""
        )
        addPropertySetting(
            this,
            DictationPropertyType.CUSTOM_ATTRIBUTE_1,
            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_1,
            appSettings.defaultDictationCustomAttribute1 ?: ""
        )
        addPropertySetting(
            this,
            DictationPropertyType.CUSTOM_ATTRIBUTE_2,
            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_2,
            appSettings.defaultDictationCustomAttribute2 ?: ""
        )
        addPropertySetting(
            this,
            DictationPropertyType.CUSTOM_ATTRIBUTE_3,
            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_3,
            appSettings.defaultDictationCustomAttribute3 ?: ""
        )
        addPropertySetting(
            this,
            DictationPropertyType.CUSTOM_ATTRIBUTE_4,
            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_4,
            appSettings.defaultDictationCustomAttribute4 ?: ""
        )
        addPropertySetting(
            this,
            DictationPropertyType.CUSTOM_ATTRIBUTE_5,
            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_5,
            appSettings.defaultDictationCustomAttribute5 ?: ""
        )
        addPropertySetting(
            this,
            DictationPropertyType.COMMENT,
            SettingType.DEFAULT_DICTATION_COMMENT,
            appSettings.defaultDictationComment ?: ""
        )
    }

    /**
     * Each flag adds its SettingType at most once, so the result has no duplicates and is empty
     * when no flag is set. For example, with only mandatoryWorktype and mandatoryDueDate true it
     * is [DEFAULT_DICTATION_WORK_TYPE, DUE_DATE].
     */
    private fun getAllMandatoryFields() = mutableListOf<SettingType>().apply {
        if (appSettings.mandatoryWorktype) {
            add(SettingType.DEFAULT_DICTATION_WORK_TYPE)
        }
        if (appSettings.mandatoryComment) {
            add(SettingType.DEFAULT_DICTATION_COMMENT)
        }
        if (appSettings.mandatoryCategory) {
            add(SettingType.DEFAULT_DICTATION_CATEGORY)
        }
        if (appSettings.mandatoryDepartment) {
            add(SettingType.DEFAULT_DICTATION_DEPARTMENT)
        }
        if (appSettings.mandatoryKeyword) {
            add(SettingType.DEFAULT_DICTATION_KEYWORD)
        }
        if (appSettings.mandatoryCustomAttribute1) {
            add(SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_1)
        }
        if (appSettings.mandatoryCustomAttribute2) {
            add(SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_2)
        }
        if (appSettings.mandatoryCustomAttribute3) {
            add(SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_3)
        }
        if (appSettings.mandatoryCustomAttribute4) {
            add(SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_4)
        }
        if (appSettings.mandatoryCustomAttribute5) {
            add(SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_5)
        }
        if (appSettings.mandatoryBarcode) {
            add(SettingType.DEFAULT_DICTATION_BARCODE)
        }
        if (appSettings.mandatoryDueDate) {
            add(SettingType.DUE_DATE)
        }
    }

    /**
     * Appends exactly one Setting to the given list per call.
     */
    private fun addPropertySetting(
        list: MutableList<Setting>,
        propertyType: DictationPropertyType,
        settingType: SettingType,
        selectedAppSettings: String
    ) {
        // The due date never queries the repository; it gets a boolean setting built with two
        // false arguments.
        if (propertyType == DictationPropertyType.DUE_DATE) {
            list.add(
                Setting(
                    settingType,
                    SettingData.BooleanData(false, false)
                )
            )
        } else {
            val suggestions = propertySuggestionsRepository.getPropertySuggestions(propertyType.id)
            // The suggestion string is passed as both constructor arguments, so an option's id
            // equals the suggestion text.
            val options = suggestions.map { MultipleChoiceOption(it, it) }
            // The first matching option wins. If the stored default is "A" and the suggestions are
            // ["B", "C"], selected is null and the setting shows no choice.
            val selected = options.firstOrNull { selectedAppSettings == it.id }

            // The full option list is kept even when nothing is selected.
            val data = SettingData.MultipleChoice(selected, options)
            list.add(Setting(settingType, data))
        }
    }

}
