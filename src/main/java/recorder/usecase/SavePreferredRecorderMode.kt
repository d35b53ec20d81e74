/*
 * Contract for persisting the user's preferred audio recorder mode.
 */
package recorder.usecase

import util.audio.AudioFileRecorder

interface SavePreferredRecorderMode {

    suspend operator fun invoke(mode: AudioFileRecorder.Mode)
}
