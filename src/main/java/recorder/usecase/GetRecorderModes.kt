/*
 * Contract that synchronously lists the available recorder modes.
 */
package recorder.usecase

import util.audio.AudioFileRecorder

interface GetRecorderModes {

    operator fun invoke(): List<AudioFileRecorder.Mode>
}
