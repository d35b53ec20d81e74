/*
 * Builds the grouped lists of settings entries from sign-in state, device support, feature flags,
 * stored AppSettings values and server data. invoke looks up the current user. With no user it
 * returns only the info entries. Otherwise it fills four group lists and hands speech-to-text and
 * assignee entries to addUserSpecificSettings. That helper keeps fetched subscription info,
 * languages and assignees in instance fields, so later calls on the same object reuse them. It
 * also clears stored language or assignee preferences that no longer match fetched data, so
 * calling invoke can write to AppSettings.
 */
package settings.usecase

import torleza.adminapi.AdminApi
import torleza.dictationapi.DictationApi
import torleza.entity.Assignee
import torleza.entity.SpeechRecognitionLanguage
import torleza.entity.SubscriptionAndUserInfo
import login.entity.Service
import login.entity.SubscriptionPackage
import login.entity.User
import login.usecase.GetCurrentUser
import prdm.entity.DictationPurgeInterval
import recorder.usecase.GetSupportedSpeechRecognitionLanguages
import settings.entity.AppSettings
import settings.entity.MultipleChoiceOption
import settings.entity.Setting
import settings.entity.SettingData
import settings.entity.SettingType
import settings.usecase.GetAvailableSettings.SettingGroup
import settings.usecase.GetAvailableSettings.SettingGroup.DEVELOPER
import settings.usecase.GetAvailableSettings.SettingGroup.DICTATION
import settings.usecase.GetAvailableSettings.SettingGroup.INFO_AND_HELP
import settings.usecase.GetAvailableSettings.SettingGroup.SECURITY_AND_CONNECTIVITY
import settings.usecase.GetAvailableSettings.SettingGroup.UNAUTHENTICATED
import util.config.FeatureFlagsConfig
import util.environment.EnvironmentInfo
import util.log.Logger

class DefaultGetAvailableSettings(
    private val appSettings: AppSettings,
    private val getCurrentUser: GetCurrentUser,
    private val dictationApi: DictationApi,
    private val adminApi: AdminApi,
    private val logger: Logger,
    private val environmentInfo: EnvironmentInfo,
    private val getSupportedSpeechRecognitionLanguages: GetSupportedSpeechRecognitionLanguages,
    private val featureFlagsConfig: FeatureFlagsConfig
) : GetAvailableSettings {
    /**
     * A failed subscription fetch stores null here, so the next invoke tries again; the other two
     * fields are set once and then reused.
     */
    private var cachedSubscriptionAndUserInfo: SubscriptionAndUserInfo? = null
    private var cachedSpeechRecognitionLanguages: List<SpeechRecognitionLanguage>? = null
    private var cachedAvailableAssignees: List<Assignee>? = null

    /**
     * Entries in each list keep the order of their add calls, and each call returns a newly built
     * map.
     */
    override suspend fun invoke(): MutableMap<SettingGroup, List<Setting>> {
        logger.i("Checking what settings are available...")
        val user = getCurrentUser()

        // A signed-out user gets only the info entries, plus the flag-gated one, under
        // UNAUTHENTICATED, and no API is called.
        if (user == null) {
            val settingList = mutableListOf(
                Setting(SettingType.ABOUT, SettingData.None),
                Setting(SettingType.HELP, SettingData.None),
                Setting(SettingType.WHATS_NEW, SettingData.None),
                Setting(SettingType.WHATS_COMING_UP, SettingData.None)
            )

            if (featureFlagsConfig.isPrdmSettingEnabled) {
                settingList.add(Setting(SettingType.PHILIPS_REMOTE_DEVICE_MANAGER, SettingData.None))
            }
            return mutableMapOf(
                UNAUTHENTICATED to settingList
            )
        }

        val dictationSettings = mutableListOf<Setting>()
        val securityAndConnectivitySettings = mutableListOf<Setting>()
        val infoAndHelpSettings = mutableListOf<Setting>()
        val developerSettings = mutableListOf<Setting>()

        dictationSettings.add(
            Setting(
                SettingType.KEEP_DISPLAY_ON_DURING_RECORDING,
                SettingData.BooleanData(appSettings.keepDisplayOnDuringRecording, isLocked = false)
            )
        )

        // The value shown is whether the permission is currently granted, read from
        // EnvironmentInfo rather than from stored settings.
        if (environmentInfo.isDoNotDisturbPermissionSupported) {
            dictationSettings.add(
                Setting(
                    SettingType.DO_NOT_DISTURB_DURING_RECORDING,
                    SettingData.BooleanData(environmentInfo.isDoNotDisturbPermissionGranted, isLocked = false)
                )
            )
        }

        // Called before DICTATION_PROPERTIES is added, so any speech-to-text and assignee entries
        // fall between the display and do-not-disturb entries and the properties entry.
        addUserSpecificSettings(user, dictationSettings)

        securityAndConnectivitySettings.add(
            Setting(
                SettingType.SHOW_SECURITY_PROMPT_ON_APP_START,
                SettingData.BooleanData(
                    appSettings.showSecurityPromptOnAppStart,
                    appSettings.showSecurityPromptOnAppStartIsLocked
                )
            )
        )

        dictationSettings.add(
            Setting(SettingType.DICTATION_PROPERTIES, SettingData.None)
        )

        infoAndHelpSettings.add(Setting(SettingType.ABOUT, SettingData.None))
        infoAndHelpSettings.add(Setting(SettingType.HELP, SettingData.None))

        // WHATS_NEW and WHATS_COMING_UP are added only for this one service value; other services
        // get just ABOUT and HELP.
        if (user?.service == Service.SPEECHLIVE) {
            infoAndHelpSettings.add(Setting(SettingType.WHATS_NEW, SettingData.None))
            infoAndHelpSettings.add(Setting(SettingType.WHATS_COMING_UP, SettingData.None))
        }

        // With no stored interval, the entry shows the 15-day interval's value.
        val purgeInterval = appSettings.purgeInterval ?: DictationPurgeInterval.TIME_15DAYS.interval

        securityAndConnectivitySettings.add(
            Setting(
                SettingType.DELETE_LOCAL_DICTATION_DATA,
                SettingData.EnumIdData(
                    purgeInterval
                )
            )
        )

        if (featureFlagsConfig.isPrdmSettingEnabled) {
            securityAndConnectivitySettings.add(Setting(SettingType.PHILIPS_REMOTE_DEVICE_MANAGER, SettingData.None))
        }

        // DEVELOPER is still put in the returned map when this flag is off, holding an empty list.
        if (appSettings.showDeveloperOptions) {
            developerSettings.add(
                Setting(
                    SettingType.USE_FILE_AS_RECORDER_INPUT,
                    SettingData.BooleanData(appSettings.useFileAsRecorderInput, isLocked = false)
                )
            )

            developerSettings.add(
                Setting(
                    SettingType.RECORDER_INPUT_FILE_PATH,
                    SettingData.FilePath(appSettings.recorderInputFilePath)
                )
            )

            developerSettings.add(
                Setting(
                    SettingType.RECORDER_INPUT_FILE_ITERATION_COUNT,
                    SettingData.IntData(appSettings.recorderInputFileIterationCount)
                )
            )
        }

        return mutableMapOf(
            DICTATION to dictationSettings,
            SECURITY_AND_CONNECTIVITY to securityAndConnectivitySettings,
            INFO_AND_HELP to infoAndHelpSettings,
            DEVELOPER to developerSettings
        )
    }

    /**
     * Appends entries to the list passed in rather than returning its own.
     */
    private suspend fun addUserSpecificSettings(user: User, settings: MutableList<Setting>) {
        // getOrNull turns a failed call into null, which leaves the cache empty so the next call
        // fetches again.
        if (cachedSubscriptionAndUserInfo == null) {
            cachedSubscriptionAndUserInfo = dictationApi
                .getSubscriptionAndUserInfo(user.id)
                .getOrNull()
        }

        // Either flag being true is enough; if the info is null, both checks are false.
        if (
            cachedSubscriptionAndUserInfo?.sttForUserEnabled == true ||
            cachedSubscriptionAndUserInfo?.isNuanceLicensed == true
        ) {
            logger.i("Speech to text is available for the user account." +
                    "Setting to enable or disable on the device will be shown."
            )

            settings.add(
                Setting(
                    SettingType.ENABLE_SPEECH_TO_TEXT,
                    SettingData.BooleanData(appSettings.enableSpeechToText, isLocked = false)
                )
            )

            // Supported languages are fetched only the first time this branch runs and are then
            // reused.
            val speechRecognitionLanguages = cachedSpeechRecognitionLanguages
                ?: getSupportedSpeechRecognitionLanguages().also { cachedSpeechRecognitionLanguages = it }

            val selectedSpeechRecognitionLanguageCode = appSettings.preferredSpeechRecognitionLanguageCode

            val selectedSpeechRecognitionLanguage = speechRecognitionLanguages
                .firstOrNull { it.languageCode == selectedSpeechRecognitionLanguageCode }

            // Also true when no code is stored. For example, a stored code "xx" that is missing
            // from the list logs a warning, clears the preference and leaves the entry with no
            // selection.
            if (selectedSpeechRecognitionLanguage == null) {
                logger.w(
                    "Selected speech recognition language no longer supported. " +
                            "Selected: $selectedSpeechRecognitionLanguageCode, " +
                            "Supported: ${speechRecognitionLanguages.toList()}"
                )

                appSettings.preferredSpeechRecognitionLanguageCode = null
            }

            // Selection and choices are built the same way from code and native name, so the
            // selected option matches one of the choices.
            val selectedOptionText: MultipleChoiceOption? = selectedSpeechRecognitionLanguage
                ?.let { MultipleChoiceOption(it.languageCode, it.nativeName) }

            val choices = speechRecognitionLanguages
                .map { MultipleChoiceOption(it.languageCode, it.nativeName) }

            settings.add(
                Setting(
                    SettingType.SPEECH_RECOGNITION_LANGUAGE,
                    SettingData.MultipleChoice(selectedOptionText, choices)
                )
            )
        } else if (cachedSubscriptionAndUserInfo == null) {
            // Reached only when the subscription fetch failed; a successful response with both
            // flags false logs nothing.
            logger.w(
                "Failed to determine if Speech to text is available for the user account." +
                        "Setting to enable or disable on the device will not be shown."
            )
        }

        // A failed call is stored as an empty list, not null, so assignees are not fetched again
        // on this instance.
        if (cachedAvailableAssignees == null) {
            cachedAvailableAssignees = adminApi
                .getAvailableAssigneesForAuthor(user.id)
                .getOrNull() ?: listOf()
        }
        // Needs at least one assignee and a subscription package other than BASIC.
        if (cachedAvailableAssignees?.isNotEmpty() == true && user.subscriptionPackage != SubscriptionPackage.BASIC) {
            logger.i("Assignees are available for this user account." +
                    "Setting to choose the preferred assignee will be shown."
            )

            val preferredTypistId = appSettings.preferredTypistId
            val selectedPreferredAssignee =
                if (preferredTypistId != null) cachedAvailableAssignees?.firstOrNull { it.id == preferredTypistId }
                else null

            // An id that no longer matches any assignee is cleared. A null id shows no selection
            // and logs no warning.
            if (preferredTypistId != null && selectedPreferredAssignee == null) {
                logger.w("Preferred assignee no longer available in API response, resetting the preference.")
                appSettings.preferredTypistId = null
            }

            // The entry carries the assignee's name, not its id, and the name is null when nothing
            // is selected.
            val preferredAssigneeSetting = Setting(
                SettingType.PREFERRED_ASSIGNEE,
                SettingData.StringData(selectedPreferredAssignee?.name)
            )

            settings.add(preferredAssigneeSetting)
        } else {
            // Also logged when the fetch worked but the list is empty, or when the package is
            // BASIC.
            logger.w(
                "Failed to determine if there are available assignees for this user account." +
                        "Setting to choose the preferred assignee will not be shown."
            )
        }
    }
}
