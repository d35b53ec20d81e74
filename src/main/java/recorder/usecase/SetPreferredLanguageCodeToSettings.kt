/*
 * Writes the language code to Settings under the same key that
 * GetPreferredLanguageCodeFromSettings reads.
 */
package recorder.usecase

import util.environment.Settings

class SetPreferredLanguageCodeToSettings(
    private val settings: Settings
): SetPreferredLanguageCode {
    override fun invoke(languageCode: String) = settings.put(GetPreferredLanguageCodeFromSettings.key, languageCode)

}
