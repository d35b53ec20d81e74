/*
 * Contract that starts a Job in the given scope to report audio levels, recording time and page
 * time through callbacks, with a separate callback for unexpected errors.
 */
package recorder.usecase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

interface MonitorRecordingProgress {
    operator fun invoke(
        channels: List<Int>,
        coroutine: CoroutineScope,
        onUnexpectedError: () -> Unit,
        onUpdate: (
            audioLevels: List<Float>,
            recordingTime: Long,
            currentPageTime: Long
        ) -> Unit
    ): Job
}
