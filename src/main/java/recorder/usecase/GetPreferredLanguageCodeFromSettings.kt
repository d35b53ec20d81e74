/*
 * Reads the stored language code from Settings, passing an empty string as the default.
 */
package recorder.usecase

import util.environment.Settings

class GetPreferredLanguageCodeFromSettings(
    private val settings: Settings
): GetPreferredLanguageCode {

    override fun invoke(): String = settings.get(key, "")

    companion object {
        val key = "LANGUAGE_CODE"
    }
}
