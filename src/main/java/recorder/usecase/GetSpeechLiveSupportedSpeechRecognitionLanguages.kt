/*
 * Resolves the speech recognition languages offered to the current user. It asks the SpeechLive
 * service for either the plain or the Nuance list, depending on the app's licence flag. When there
 * is no current user, or the server call does not succeed, it returns a fixed built-in list
 * instead.
 */
package recorder.usecase

import torleza.entity.SpeechRecognitionLanguage
import login.entity.User
import login.usecase.GetCurrentUser
import recorder.speechtotext.speechlive.SpeechLiveSpeechToTextService
import settings.entity.AppSettings
import util.Either
import util.LocalizedTextProvider
import util.Success
import util.log.Logger

class GetSpeechLiveSupportedSpeechRecognitionLanguages(
    private val logger: Logger,
    private val speechToTextService: SpeechLiveSpeechToTextService,
    private val appSettings: AppSettings,
    private val getCurrentUser: GetCurrentUser,
    private val localizedTextProvider: LocalizedTextProvider,
) : GetSupportedSpeechRecognitionLanguages {

    companion object {
        /**
         * Built once with the class. Each code is split at its last hyphen, so "en-AU" gives
         * localeLanguage "en" and localeCountry "AU". Entries are ordered by native name, ignoring
         * case.
         */
        val fallbackLanguageList = listOf(
            ("Afrikaans" to "af-ZA"),
            ("Čeština" to "cs-CZ"),
            ("Català" to "ca-ES"),
            ("Dansk" to "da-DK"),
            ("Nederlands" to "nl-NL"),
            ("English (AU)" to "en-AU"),
            ("English (GB)" to "en-GB"),
            ("English (US)" to "en-US"),
            ("Suomi" to "fi-FI"),
            ("Français (CA)" to "fr-CA"),
            ("Français (FR)" to "fr-FR"),
            ("Deutsch" to "de-DE"),
            ("Magyar" to "hu-HU"),
            ("Italiano" to "it-IT"),
            ("Norsk" to "no-NO"),
            ("Polski" to "pl-PL"),
            ("Português" to "pt-PT"),
            ("Slovenčina" to "sk-SK"),
            ("Español" to "es-ES"),
            ("Svenska" to "sv-SE"),
            ("Ελληνικά" to "el-GR"),
            ("עברית" to "iw-IL"),
        ).map { (nativeName, languageCode) ->
            SpeechRecognitionLanguage(
                nativeName = nativeName,
                languageCode = languageCode,
                localeLanguage = languageCode.substringBeforeLast('-'),
                localeCountry = languageCode.substringAfterLast('-')
            )
        }.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.nativeName })
    }

    override suspend operator fun invoke(): List<SpeechRecognitionLanguage> {
        logger.i("Getting supported speech recognition languages")

        // Without a user there is no id to query the server with, so the fallback list is returned
        // straight away.
        val user = getCurrentUser() ?: run {
            logger.w("No user, returning fallback language list")
            return fallbackLanguageList
        }

        // The same licence flag is read again below to decide whether the server's names are kept
        // or replaced.
        val result = if (!appSettings.isNuanceLicenced)
            speechToTextService.getSupportedLanguages(user.id)
        else
            speechToTextService.getSupportedNuanceLanguages(user.id)
        
        return if (result is Success) {
            logger.i("Returning supported language list from server")
            // Plain results are returned as they are. For Nuance results, each display name comes
            // from localized text keyed by the code with hyphens turned into underscores, so
            // "fr-CA" looks up "fr_CA". If no text exists, the raw code becomes the name.
            if (!appSettings.isNuanceLicenced)
                result.value
            else
                result.value.map { language ->
                    SpeechRecognitionLanguage(
                        nativeName = localizedTextProvider.getText(language.languageCode.replace('-', '_')) ?: language.languageCode,
                        languageCode = language.languageCode,
                        localeLanguage = language.localeLanguage,
                        localeCountry = language.localeCountry
                    )
                }
        }
        else {
            // Any non-Success result gives the same fallback list, whichever licence is set.
            logger.w("Could not get languages from server, returning fallback language list")
            fallbackLanguageList
        }
    }
}
