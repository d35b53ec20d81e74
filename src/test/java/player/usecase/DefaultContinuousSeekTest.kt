/*
 * Tests DefaultContinuousSeek, which steps the playhead forward or back in repeated increments
 * while reporting each reached time, then performs one real seek when stepping stops. FakePlayer
 * records every seek and lets play and pause toggle isPlaying, so the tests can check both the
 * final position and whether playback resumed; PlayerPresenterTest reuses it.
 */
package player.usecase

import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import util.log.SilentLogger
import util.audio.AudioFilePlayer

class DefaultContinuousSeekTest {

    internal class FakePlayer(
        override var elapsedMilliseconds: Long,
        override val durationMilliseconds: Long,
        override var isPlaying: Boolean
    ) : AudioFilePlayer {
        val seeks = mutableListOf<Long>()
        override val isPrepared: Boolean = true
        override var playbackSpeed: Float = 1f
        override fun prepare(filePath: String) = Unit
        override fun reset() = Unit
        override fun addListener(listener: AudioFilePlayer.Listener) = Unit
        override fun removeListener(listener: AudioFilePlayer.Listener) = Unit
        override fun play() { isPlaying = true }
        override fun pause() { isPlaying = false }
        /**
         * Each seek is logged and also moves elapsedMilliseconds, so later reads see the new
         * position.
         */
        override fun seek(millisecond: Long) { seeks += millisecond; elapsedMilliseconds = millisecond }
    }

    @Test
    fun forwardSeekStopsAtTheEndAndDoesNotResume() = runBlocking {
        val player = FakePlayer(elapsedMilliseconds = 9000, durationMilliseconds = 9600, isPlaying = true)
        val updates = mutableListOf<Long>()

        // The error callback throws AssertionError, so any call to it fails the test; from 9000 a
        // step of 500 reaches 9500, the next step would pass 9600 and is clamped to the duration,
        // and the seek ends there.
        DefaultContinuousSeek(player, SilentLogger)(1, 500, this, { throw AssertionError() }) { updates += it }.join()

        assertEquals(listOf(9500L, 9600L), updates)
        // The intermediate time is only reported, and one actual seek happens at the end; playback
        // stays stopped there even though it was playing.
        assertEquals(listOf(9600L), player.seeks)
        assertEquals(false, player.isPlaying)
    }

    @Test
    fun cancelledRewindSeeksToTheReachedTimeAndResumesPlayback() = runBlocking {
        val player = FakePlayer(elapsedMilliseconds = 60_000, durationMilliseconds = 120_000, isPlaying = true)
        val updates = mutableListOf<Long>()

        // With 1000 between steps and a cancel after 100 ms, only the first step, 60000 - 500 =
        // 59500, is reported.
        val job = DefaultContinuousSeek(player, SilentLogger)(1000, -500, this, { throw AssertionError() }) { updates += it }
        delay(100)
        job.cancel()
        job.join()

        assertEquals(listOf(59_500L), updates)
        assertEquals(listOf(59_500L), player.seeks)
        // Cancelling seeks to the last reached time and resumes playback, unlike running into the
        // end in the forward test.
        assertTrue(player.isPlaying)
    }
}
