package player.usecase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Subscription to playback progress; cancel the returned Job to stop receiving updates.
 */
interface MonitorPlaybackProgress {
    /**
     * Executes the actual subscription.
     *
     * @param onUnexpectedError This is called if an unexpected error occurred meanwhile subscription. The subscription stops afterwards.
     * @param onUpdate This is used to get notified about new elapsed time periodically.
     */
    operator fun invoke(
            coroutine: CoroutineScope,
            onUnexpectedError: () -> Unit,
            onUpdate: (elapsedTimeMillis: Long) -> Unit
    ): Job
}
