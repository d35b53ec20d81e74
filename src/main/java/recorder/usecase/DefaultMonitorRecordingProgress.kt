/*
 * Polls the recorder on a coroutine while it is recording, reporting the level of each requested
 * channel, the elapsed time and the duration to onUpdate, then waits. The loop ends when the job
 * is cancelled, recording stops, or reading the recorder throws. A throw calls onUnexpectedError
 * once. The caller owns the returned Job.
 */
package recorder.usecase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import util.audio.AudioFileRecorder

class DefaultMonitorRecordingProgress(
    private val audioFileRecorder: AudioFileRecorder,
    private val updateFrequencyMilliseconds: Long
): MonitorRecordingProgress {
    override operator fun invoke(
        channels: List<Int>,
        coroutine: CoroutineScope,
        onUnexpectedError: () -> Unit,
        onUpdate: (audioLevel: List<Float>, elapsedMilliseconds: Long, durationMilliseconds: Long) -> Unit,
    ): Job {
        return coroutine.launch {
            while (isActive && audioFileRecorder.isRecording) {
                val audioLevels: List<Float>
                val elapsedMilliseconds: Long
                val durationMilliseconds: Long
                try {
                    // Levels come back in the same order as channels; an empty channel list yields
                    // an empty list.
                    audioLevels = channels.map { audioFileRecorder.getAudioLevel(it) }
                    elapsedMilliseconds = audioFileRecorder.elapsedMilliseconds
                    durationMilliseconds = audioFileRecorder.durationMilliseconds
                } catch(throwable: Throwable) {
                    onUnexpectedError()
                    break
                }
                // onUpdate runs outside the try, so its exceptions propagate instead of reaching
                // onUnexpectedError.
                onUpdate(audioLevels, elapsedMilliseconds, durationMilliseconds)
                // The first update is sent immediately. delay is also where cancellation takes
                // effect.
                delay(updateFrequencyMilliseconds)
            }
        }
    }
}
