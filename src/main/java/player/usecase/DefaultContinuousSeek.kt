/*
 * Moves the playback position in fixed steps on a timer. It reads the player state, pauses the
 * player, then shifts a local position by offset every frequency milliseconds and reports each
 * step through onUpdate. When the seek stops or reaches either end, it seeks the player once and
 * resumes playback if the player was playing before.
 */
package player.usecase

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import util.audio.AudioFilePlayer
import util.log.Logger

internal class DefaultContinuousSeek(
    private val player: AudioFilePlayer,
    private val logger: Logger
) : ContinuousSeek {

    /**
     * The offset is signed: with offset -500 and frequency 100, the position moves back half a
     * second every 100 ms.
     */
    override fun invoke(
        frequency: Long,
        offset: Long,
        coroutine: CoroutineScope,
        onUnexpectedError: () -> Unit,
        onUpdate: (currentTimeMilliseconds: Long) -> Unit
    ): Job = coroutine.launch {

        logger.i("Starting continuous seek")
        var currentTime: Long
        val duration: Long
        val wasPlaying: Boolean

        try {
            currentTime = player.elapsedMilliseconds
            duration = player.durationMilliseconds
            wasPlaying = player.isPlaying
        } catch (e: Throwable) {
            logger.e("Error getting player state! Error: ${e.message}")
            onUnexpectedError()
            return@launch
        }

        player.pause()

        var exit = false
        while (isActive) {
            currentTime += offset

            // Clamps the position to the range 0 to duration, reports the clamped value, then ends
            // the loop. For example, position 800 with offset -1000 becomes 0.
            if (currentTime > duration) {
                currentTime = duration
                exit = true
            } else if (currentTime < 0) {
                currentTime = 0
                exit = true
            }

            onUpdate(currentTime)

            if (exit) {
                break
            }

            // A cancellation that interrupts the delay ends the loop here, so the final seek below
            // still runs.
            try {
                delay(frequency)
            } catch (e: CancellationException) {
                break
            }
        }

        // NonCancellable lets the seek and the resume finish even though the Job is already
        // cancelled.
        withContext(NonCancellable) {
            logger.i("Seek done with target time $currentTime")
            player.seek(currentTime)
            // Playback resumes only before the end, so a seek clamped to duration leaves the
            // player paused.
            if (currentTime < duration) {
                if (wasPlaying) {
                    logger.i("Continuing to play after seek")
                    player.play()
                }
            }
        }
    }
}
