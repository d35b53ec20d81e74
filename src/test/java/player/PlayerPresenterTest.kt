/*
 * Checks how PlayerPresenter drives the view and a FakePlayer once a dictation is loaded: what is
 * shown when audio is prepared, where rewind and fast forward seek, and when playback monitoring
 * restarts after a seek drag. Each presenter is attached to a recording view, given the dictation
 * and then has its call list cleared, so assertions see only calls caused by the action under
 * test. Monitoring is seen through the calls recorded by the MonitorPlaybackProgress double.
 */
package player

import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import player.usecase.DefaultContinuousSeekTest.FakePlayer
import player.usecase.MonitorPlaybackProgress
import torleza.entity.Dictation
import util.io.InMemoryFile
import util.log.SilentLogger
import util.propertyDouble

@RunWith(RobolectricTestRunner::class)
class PlayerPresenterTest {

    private val viewCalls = mutableListOf<String>()
    private val dictation = Dictation(
        "d1", 1, false, "u1", "Author", "u1", "Author", 0, false, false, "", 0, 0, 0, 0,
        "", "", "", "", "", "", "", "", "", "", "", "", "d1.wav", 0, 0, 0, 1, 16000, 32000, 2, 16,
        null, "", "", -1, 0
    )

    /**
     * The file use case double answers /tmp/d1.wav, which becomes the path passed to showWaveform,
     * and another double answers an empty list.
     */
    private fun presenter(player: FakePlayer, monitor: MonitorPlaybackProgress = propertyDouble()) = PlayerPresenter(
        Dispatchers.Unconfined,
        SilentLogger,
        monitor,
        propertyDouble(),
        propertyDouble(mutableMapOf("invoke" to InMemoryFile("/tmp/d1.wav"))),
        propertyDouble(),
        propertyDouble(mutableMapOf("invoke" to emptyList<Any>())),
        propertyDouble(),
        player
    ).apply {
        attachView(propertyDouble(calls = viewCalls))
        onDictationSelected(dictation)
        // Clearing here drops the calls from attaching and selecting, so each test asserts only on
        // what its own action causes.
        viewCalls.clear()
    }

    @Test
    fun preparedAudioIsShownAtItsEndAndPlayableOnlyWhenLongerThanHalfASecond() {
        val long = FakePlayer(elapsedMilliseconds = 0, durationMilliseconds = 30_000, isPlaying = false)
        presenter(long).onPlayerPrepared()

        // Prepared audio is sought to its duration, so with 30000 ms there is one seek to 30000
        // and the shown current time equals the duration.
        assertEquals(listOf(30_000L), long.seeks)
        assertEquals(
            listOf(
                "showPlayButton()", "enablePlayPauseButton()", "showWaveform(/tmp/d1.wav)",
                "showDurationMilliseconds(30000)", "showCurrentTimeMilliseconds(30000)"
            ),
            viewCalls
        )

        viewCalls.clear()
        // At 500 ms the play button is neither shown nor enabled and no waveform is drawn, while
        // duration and current time still are, so exactly half a second is not playable.
        presenter(FakePlayer(elapsedMilliseconds = 0, durationMilliseconds = 500, isPlaying = false)).onPlayerPrepared()
        assertEquals(listOf("showDurationMilliseconds(500)", "showCurrentTimeMilliseconds(500)"), viewCalls)
    }

    @Test
    fun rewindAndFastForwardJumpToTheStartAndTheEnd() {
        val player = FakePlayer(elapsedMilliseconds = 12_000, durationMilliseconds = 30_000, isPlaying = true)
        val presenter = presenter(player)

        presenter.onRewindClick()
        presenter.onFastForwardClick()

        // Rewind seeks to 0 and fast forward to the duration whatever the 12000 ms position was,
        // and each seek updates the shown time.
        assertEquals(listOf(0L, 30_000L), player.seeks)
        assertEquals(listOf("showCurrentTimeMilliseconds(0)", "showCurrentTimeMilliseconds(30000)"), viewCalls)
    }

    @Test
    fun theTimeDisplayFollowsPlaybackAgainAfterASeekDragOnlyWhilePlaying() {
        val monitorCalls = mutableListOf<String>()
        val player = FakePlayer(elapsedMilliseconds = 0, durationMilliseconds = 30_000, isPlaying = true)
        val presenter = presenter(player, propertyDouble(calls = monitorCalls))
        // Calls recorded while building the presenter are dropped so that only restarts after the
        // drags are counted.
        monitorCalls.clear()

        presenter.onSeekDragStarted()
        presenter.onSeekDragFinished(5_000)
        player.isPlaying = false
        presenter.onSeekDragStarted()
        presenter.onSeekDragFinished(6_000)

        assertEquals(listOf(5_000L, 6_000L), player.seeks)
        // Only the first drag, finished while playing, restarts the progress monitor; the second
        // still seeks to 6000 but leaves monitoring off because isPlaying is false.
        assertEquals(1, monitorCalls.size)
    }
}
