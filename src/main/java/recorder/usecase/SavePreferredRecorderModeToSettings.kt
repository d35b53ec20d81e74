/*
 * Saves the chosen recorder mode by writing its id into the app settings as the default edit
 * recorder mode, and logs every call at warning level.
 */
package recorder.usecase

import settings.entity.AppSettings
import util.audio.AudioFileRecorder
import util.log.Logger

class SavePreferredRecorderModeToSettings(
    private val appSettings: AppSettings,
    private val logger: Logger
) : SavePreferredRecorderMode {

    override suspend operator fun invoke(mode: AudioFileRecorder.Mode) {
        logger.w("Save preferred recorder mode $mode")
        appSettings.defaultEditRecorderMode = mode.id
    }
}
