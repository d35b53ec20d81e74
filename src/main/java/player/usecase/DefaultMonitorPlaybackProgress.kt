package player.usecase

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import util.audio.AudioFilePlayer
import util.log.Logger

/**
 * Polls the player's elapsed time on the given scope until the returned job is cancelled or
 * reading or delivering the time throws once.
 */
class DefaultMonitorPlaybackProgress(
        private val audioFilePlayer: AudioFilePlayer,
        private val logger: Logger
) : MonitorPlaybackProgress {

    /**
     * Periodically notifies the subscriber about the elapsed time every 30 milliseconds.
     * Cancels subscription on any error.
     */
    override fun invoke(
            coroutine: CoroutineScope,
            onUnexpectedError: () -> Unit,
            onUpdate: (elapsedTimeMillis: Long) -> Unit
    ): Job {
        return coroutine.launch {
            // Run while this subscriber is not cancelled
            while (isActive) {
                // Any throwable here, including one thrown by onUpdate itself, ends the loop after
                // a single error callback; no retry is attempted.
                try {
                    // Get the elapsed time and deliver it to the subscriber
                    onUpdate(audioFilePlayer.elapsedMilliseconds)
                } catch (e: Throwable) {
                    // notify subscriber about an unexpected error and stops itself
                    logger.e("Error accessing elapsed time from audio file player!", e.message)
                    onUnexpectedError()
                    break
                }

                // Cancellation usually surfaces here, since delay is the suspension point;
                // breaking instead of rethrowing lets the coroutine finish quietly.
                try {
                    // delay every 30 milliseconds
                    delay(30)
                } catch (e: CancellationException) {
                    // If coroutine was cancelled meanwhile break the loop
                    break
                }
            }
        }
    }
}
