/*
 * Migration that copies the LANGUAGE_CODE setting into the app settings' preferred speech
 * recognition language code, overwriting it even when the key was never set, and always reports
 * success.
 */
package start.usecase

import settings.entity.AppSettings
import util.environment.Settings

class MoveSpeechRecognitionLanguageCodeToAppSettings(
    private val appSettings: AppSettings,
    private val settings: Settings
): PerformAppMigration {

    override val id: String = "40a9191e-1111-44cd-bf26-6d8eef32c1a0"

    override suspend fun invoke(): Boolean {
        val code = settings.get("LANGUAGE_CODE", "")
        appSettings.preferredSpeechRecognitionLanguageCode = code
        return true
    }
}
