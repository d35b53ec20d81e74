/*
 * Lists the AudioFileRecorder modes a user may pick. UNKNOWN is always dropped, and
 * OVERWRITE_AND_DELETE_REST is kept only while its feature flag is on; each call logs which case
 * applied.
 */
package recorder.usecase

import util.audio.AudioFileRecorder
import util.config.FeatureFlagsConfig
import util.log.Logger

internal class DefaultGetRecorderModes(
    private val featureFlagsConfig: FeatureFlagsConfig,
    private val logger: Logger
) : GetRecorderModes {

    /**
     * Offers every recorder mode but UNKNOWN, and not OVERWRITE_AND_DELETE_REST when its feature
     * flag is off.
     */
    override fun invoke(): List<AudioFileRecorder.Mode> {
        return if (featureFlagsConfig.isOverwriteAndDeleteRestModeEnabled) {
            logger.i("Overwrite and delete mode is enabled")

            // values() keeps declaration order, so the returned modes follow the enum's order.
            AudioFileRecorder.Mode.values().filter { it != AudioFileRecorder.Mode.UNKNOWN }
        } else {
            logger.i("Overwrite and delete mode is disabled")

            AudioFileRecorder.Mode.values().filter { mode ->
                mode != AudioFileRecorder.Mode.UNKNOWN && mode != AudioFileRecorder.Mode.OVERWRITE_AND_DELETE_REST
            }.toList()
        }
    }

}
