/*
 * Builds a two-second 16 kHz recording in a temporary folder, writing the raw samples first and
 * adding the WAV header afterwards. It then reads the file with CheapSoundFile.create and checks
 * the sample rate, the frame count and the gain of each frame. The second test first trims the
 * recording with WavFileUtil and checks the trimmed copy in the same way.
 */
package com.philips.dictation.speechlive.util.audio

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Reads WAV files made the way the recorder makes them (raw 16-bit PCM, then WavFileUtil's
 * header): one second of silence followed by one second of a 440 Hz tone at 16 kHz.
 */
@RunWith(RobolectricTestRunner::class)
class CheapSoundFileTest {

    @get:Rule
    val folder = TemporaryFolder()

    private fun recording(): File {
        // Two bytes for each of 32000 samples gives 64000 bytes, stored little-endian as WAV PCM
        // expects.
        val samples = ByteBuffer.allocate(2 * 32_000).order(ByteOrder.LITTLE_ENDIAN)
        repeat(16_000) { samples.putShort(0) }
        // The peak of 12000 stays below 32767, the largest Short, so toShort never wraps.
        repeat(16_000) { samples.putShort((12_000 * sin(2 * PI * 440 * it / 16_000)).toInt().toShort()) }
        val file = folder.newFile("recording.wav")
        file.writeBytes(samples.array())
        WavFileUtil().writeHeaderToAudioFile(file, 16_000, 1, 16)
        return file
    }

    @Test
    fun frameGainsFollowTheAudio() {
        val soundFile = CheapSoundFile.create(recording(), null)!!

        assertEquals(16_000, soundFile.sampleRate)
        // 32000 samples in frames of 1024: 31 full frames and a part one.
        assertEquals(32, soundFile.numFrames)
        val gains = soundFile.frameGains.toList()
        // Frame 15 covers samples 15360 to 16383, so it straddles the switch from silence to tone
        // at 16000 and is left out of both checks.
        assertEquals(List(15) { 0 }, gains.subList(0, 15))
        assertTrue(gains.subList(16, 32).toString(), gains.subList(16, 32).all { it in 100..110 })
    }

    @Test
    fun trimKeepsOnlyTheChosenSecond() {
        val trimmed = folder.newFile("trimmed.wav")

        WavFileUtil().trimAudioFile(recording(), trimmed, 1000f, 2000f)

        val soundFile = CheapSoundFile.create(trimmed, null)!!
        assertEquals(16_000, soundFile.sampleRate)
        // Frames 16 up to 31 (1 s and 2 s rounded to frames).
        assertEquals(15, soundFile.numFrames)
        assertTrue(soundFile.frameGains.all { it in 100..110 })
    }
}
