package com.philips.dictation.speechlive.util.audio

/**
 * Time-to-frame conversion for [CheapSoundFile] frames.
 */
object CheapUtil {

    /**
     * Rounds to the nearest frame: 1 s at 16000 Hz with 1024 samples per frame is 15.6, which
     * gives 16.
     */
    fun secondsToFrames(seconds: Double, sampleRate: Int, samplesPerFrame: Int): Int =
        (seconds * sampleRate / samplesPerFrame + 0.5).toInt()
}
