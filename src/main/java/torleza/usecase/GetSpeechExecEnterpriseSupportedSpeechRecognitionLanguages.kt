/*
 * Resolves the speech recognition languages for the current user from the server's user settings.
 * Speech kit language and topic pairs take priority. Otherwise the preferred NDEV codes filter the
 * SpeechLive language list. Each list built from fresh settings is saved, so a failed settings
 * request or disabled NDEV returns the last saved list instead. With no current user the result is
 * an empty list.
 */
package torleza.usecase

import torleza.dictationapi.speechExecEnterprise.SpeechExecEnterpriseDictationApi
import torleza.entity.SpeechRecognitionLanguage
import login.usecase.GetCurrentUser
import recorder.usecase.GetSpeechLiveSupportedSpeechRecognitionLanguages
import recorder.usecase.GetSupportedSpeechRecognitionLanguages
import util.Success

class GetSpeechExecEnterpriseSupportedSpeechRecognitionLanguages(
    private val dictationApi: SpeechExecEnterpriseDictationApi,
    private val getCurrentUser: GetCurrentUser,
    private val getSpeechLiveSupportedSpeechRecognitionLanguages: GetSpeechLiveSupportedSpeechRecognitionLanguages,
    private val saveSeeOfflineSrLanguageList: SaveSeeOfflineSrLanguageList,
    private val loadSavedOfflineSeeSrLanguageList: LoadSavedOfflineSeeSrLanguageList,
) : GetSupportedSpeechRecognitionLanguages {

    override suspend fun invoke(): List<SpeechRecognitionLanguage> {
        // With no logged-in user this returns an empty list and never reads the saved offline
        // list.
        val currentUser = getCurrentUser() ?: return emptyList()
        val userSettingsResult = dictationApi.getSpeechExecUserSettings(currentUser.id)
        if (userSettingsResult !is Success) {
            // return existing saved languages if request fails
            return loadSavedOfflineSeeSrLanguageList()
        }
        val userSettings = userSettingsResult.value

        val speechKitTopicsAndLangs = userSettings.speechKitSRSettings
        // Speech kit takes precedence over NDEV; a null settings block or a disabled flag falls
        // through to the NDEV path.
        if (speechKitTopicsAndLangs != null && speechKitTopicsAndLangs.isSpeechKitSREnabledForUser) {
            val languages: List<SpeechRecognitionLanguage> =
                speechKitTopicsAndLangs.speechKitSRAllowedLanguageAndTopicItems.map {
                    // Both display fields join language and topic, e.g. "German" and "Legal" give
                    // "German, Legal"; the item id becomes the language code and the country stays
                    // empty.
                    SpeechRecognitionLanguage(
                        nativeName = it.languageDisplayedName + ", " + it.topicName,
                        languageCode = it.id,
                        localeLanguage = it.languageDisplayedName + ", " + it.topicName,
                        localeCountry = ""
                    )
                }
            // Saving before returning keeps the offline fallback in step with the latest server
            // answer.
            saveSeeOfflineSrLanguageList(languages)
            return languages
        }

        // otherwise use the preferred NDEV languages
        if (!userSettings.isNdevSrEnabled) {
            // Disabled NDEV returns the last saved list rather than an empty one.
            return loadSavedOfflineSeeSrLanguageList()
        }

        // Codes are semicolon-separated; dropping empty entries removes blanks from trailing or
        // doubled separators, e.g. "en;de;" gives [en, de].
        val supportedLanguages = userSettings.preferredNdevLanguageCodes.split(";")
            .filter { it.isNotEmpty() }

        // Only SpeechLive languages whose code is listed survive, in SpeechLive's order; an empty
        // code string yields an empty list, which is still saved.
        val offlineAvailableLanguages =
            getSpeechLiveSupportedSpeechRecognitionLanguages().filter {
                supportedLanguages.contains(it.languageCode)
            }

        saveSeeOfflineSrLanguageList(offlineAvailableLanguages)
        return offlineAvailableLanguages
    }
}
