/*
 * Maps the default edit recorder mode stored in app settings to a recorder mode and logs the
 * result. The stored value is compared against each mode's id, and a value that matches none falls
 * back to APPEND.
 */
package recorder.usecase

import settings.entity.AppSettings

import util.audio.AudioFileRecorder
import util.log.Logger

internal class GetPreferredRecorderModeFromSettings(
    private val logger: Logger,
    private val appSettings: AppSettings,
) : GetPreferredRecorderMode {

    override suspend operator fun invoke(): AudioFileRecorder.Mode {
        val mode = getPreferredRecorderMode()
        logger.i("Get preferred recorder mode: $mode")
        return mode
    }

    /**
     * Only these four ids are recognised; any other stored value yields the default instead of an
     * error.
     */
    private fun getPreferredRecorderMode() = when (appSettings.defaultEditRecorderMode) {
        AudioFileRecorder.Mode.APPEND.id -> AudioFileRecorder.Mode.APPEND
        AudioFileRecorder.Mode.INSERT.id -> AudioFileRecorder.Mode.INSERT
        AudioFileRecorder.Mode.OVERWRITE.id -> AudioFileRecorder.Mode.OVERWRITE
        AudioFileRecorder.Mode.OVERWRITE_AND_DELETE_REST.id -> AudioFileRecorder.Mode.OVERWRITE_AND_DELETE_REST
        else -> defaultMode
    }

    private companion object {
        val defaultMode = AudioFileRecorder.Mode.APPEND
    }
}
