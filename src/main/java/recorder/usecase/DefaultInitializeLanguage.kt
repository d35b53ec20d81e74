package recorder.usecase

import torleza.entity.SpeechRecognitionLanguage
import util.environment.EnvironmentInfo
import java.util.Locale

internal class DefaultInitializeLanguage(
    private val environmentInfo: EnvironmentInfo
) : InitializeLanguage {

    /**
     * Resolution order: exact requested code, then the device locale as "ll-CC", then any code
     * starting with the device language, then en-US.
     */
    override fun invoke(
        languageList: List<SpeechRecognitionLanguage>,
        languageCode: String?
    ): SpeechRecognitionLanguage {
        // First, try to get a exact recognition language
        languageList.firstOrNull { it.languageCode == languageCode }?.run {
            return this
        }

        val iso2language = environmentInfo.iso2language
        val iso2country = environmentInfo.iso2country

        // Second, try to get a exact recognition language
        val localeCode = "${iso2language.lowercase(Locale.ROOT)}-${iso2country.uppercase(Locale.ROOT)}"
        languageList.firstOrNull { it.languageCode == localeCode }?.run {
            return this
        }

        // If device language isn't presented in recognition languages list, try to find similar language
        languageList.firstOrNull { it.languageCode.startsWith(iso2language) }?.run {
            return this
        }

        // If device language isn't presented in recognition languages list, return default language
        return DEFAULT_LANGUAGE
    }

    private companion object {
        val DEFAULT_LANGUAGE = SpeechRecognitionLanguage(
            "English (US)",
            "en-US",
            "en",
            "US"
        )
    }
}
