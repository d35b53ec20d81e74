/*
 * Writes one Setting into the shared AppSettings object by matching its type to a single property
 * and casting its data to the kind that property expects. Nothing is returned. The only effects
 * are that property write or, for a type with no branch, a warning log.
 */
package settings.usecase

import settings.entity.AppSettings
import settings.entity.Setting
import settings.entity.SettingData
import settings.entity.SettingType

import util.log.Logger

/**
 * Holds no state of its own: every write goes straight to the injected appSettings, so the change
 * lands in whatever backs that object.
 */
internal class DefaultApplySetting(
        private val appSettings: AppSettings,
        private val logger: Logger
) : ApplySetting {

    /**
     * Marked suspend to match the interface, though the body never suspends, since it only assigns
     * properties and logs.
     */
    override suspend operator fun invoke(setting: Setting) {
        when (setting.type) {
            // Each branch casts with as, so data of the wrong subtype for its type throws
            // ClassCastException instead of being skipped or logged.
            SettingType.KEEP_DISPLAY_ON_DURING_RECORDING -> appSettings.keepDisplayOnDuringRecording = (setting.data as SettingData.BooleanData).value
            SettingType.ENABLE_SPEECH_TO_TEXT -> appSettings.enableSpeechToText = (setting.data as SettingData.BooleanData).value
            SettingType.SHOW_SECURITY_PROMPT_ON_APP_START -> appSettings.showSecurityPromptOnAppStart = (setting.data as SettingData.BooleanData).value
            // For choice settings only the selected option's id is stored. When nothing is
            // selected, selected?.id yields null and the property is set to null, so a cleared
            // choice stores null rather than keeping the previous id.
            SettingType.DEFAULT_DICTATION_WORK_TYPE -> appSettings.defaultDictationWorkType = (setting.data as SettingData.MultipleChoice).selected?.id
            SettingType.DEFAULT_DICTATION_CATEGORY -> appSettings.defaultDictationCategory = (setting.data as SettingData.MultipleChoice).selected?.id
            SettingType.DEFAULT_DICTATION_DEPARTMENT -> appSettings.defaultDictationDepartment = (setting.data as SettingData.MultipleChoice).selected?.id
            SettingType.DEFAULT_DICTATION_KEYWORD -> appSettings.defaultDictationKeyword = (setting.data as SettingData.MultipleChoice).selected?.id
            SettingType.DEFAULT_DICTATION_BARCODE -> appSettings.defaultDictationBarcode = (setting.data as SettingData.MultipleChoice).selected?.id
            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_1 -> appSettings.defaultDictationCustomAttribute1 = (setting.data as SettingData.MultipleChoice).selected?.id
            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_2 -> appSettings.defaultDictationCustomAttribute2 = (setting.data as SettingData.MultipleChoice).selected?.id
            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_3 -> appSettings.defaultDictationCustomAttribute3 = (setting.data as SettingData.MultipleChoice).selected?.id
            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_4 -> appSettings.defaultDictationCustomAttribute4 = (setting.data as SettingData.MultipleChoice).selected?.id
            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_5 -> appSettings.defaultDictationCustomAttribute5 = (setting.data as SettingData.MultipleChoice).selected?.id
            SettingType.DEFAULT_DICTATION_COMMENT -> appSettings.defaultDictationComment = (setting.data as SettingData.MultipleChoice).selected?.id
            SettingType.SHOW_DEVELOPER_OPTIONS -> appSettings.showDeveloperOptions = (setting.data as SettingData.BooleanData).value
            // FilePath data is stored unchanged, with no existence or format check here.
            SettingType.RECORDER_INPUT_FILE_PATH -> appSettings.recorderInputFilePath = (setting.data as SettingData.FilePath).value
            // The IntData value is written as given, and no range check is applied, so zero or
            // negative counts pass through.
            SettingType.RECORDER_INPUT_FILE_ITERATION_COUNT -> appSettings.recorderInputFileIterationCount = (setting.data as SettingData.IntData).value
            SettingType.USE_FILE_AS_RECORDER_INPUT -> appSettings.useFileAsRecorderInput = (setting.data as SettingData.BooleanData).value
            // The selected option's id is what gets stored as the preferred language code, and no
            // selection stores null.
            SettingType.SPEECH_RECOGNITION_LANGUAGE -> appSettings.preferredSpeechRecognitionLanguageCode = (setting.data as SettingData.MultipleChoice).selected?.id
            else -> {
                // Any type without a branch leaves appSettings untouched. The only trace is this
                // warning, which includes the whole setting via its string form.
                logger.w("Unhandled setting: $setting")
            }
        }
    }

}
