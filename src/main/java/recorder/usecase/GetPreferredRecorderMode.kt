/*
 * Contract that suspends to supply the preferred audio recorder mode.
 */
package recorder.usecase

import util.audio.AudioFileRecorder

interface GetPreferredRecorderMode {

    suspend operator fun invoke(): AudioFileRecorder.Mode
}
