/*
 * Migration that copies the current user's recorder mode id, stored under PREFERRED_RECORDER_MODE_
 * plus the user id, into the app settings' default edit recorder mode.
 */
package start.usecase

import login.usecase.GetCurrentUser
import settings.entity.AppSettings
import util.audio.AudioFileRecorder
import util.environment.Settings

class MoveRecorderModeToAppSettings(
    private val getCurrentUser: GetCurrentUser,
    private val settings: Settings,
    private val appSettings: AppSettings
): PerformAppMigration {

    override val id = "003578a2-f9fe-4f30-9c29-84198e71e915"

    override suspend fun invoke(): Boolean {
        val currentUser = getCurrentUser()
        if (currentUser != null) {
            val settingsKey = "PREFERRED_RECORDER_MODE_" + currentUser.id
            val recorderModeId = settings.get(settingsKey, AudioFileRecorder.Mode.UNKNOWN.id)
            // UNKNOWN, also the default for a missing key, leaves the app setting unchanged.
            if (recorderModeId != AudioFileRecorder.Mode.UNKNOWN.id) {
                appSettings.defaultEditRecorderMode = recorderModeId
            }

            return true
        }
        // With no current user nothing is copied, yet success is reported, so the runner will not
        // retry.
        return true
    }
}
