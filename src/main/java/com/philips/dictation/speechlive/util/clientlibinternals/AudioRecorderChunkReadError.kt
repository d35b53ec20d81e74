package com.philips.dictation.speechlive.util.clientlibinternals

import android.media.AudioRecord

import util.audio.AudioFileRecorder

// Handles an error code returned while reading audio chunks:
//  - Log the error and notify the listeners.
//  - Stop the recorder.
internal class AudioRecorderChunkReadError(
    private val chunksCount: Int,
    private val recorder: AudioRecorder
) {
    fun run() {
        // chunksCount holds the negative AudioRecord error code here, not a count. For example,
        // ERROR_BAD_VALUE gives "Bad Value".
        val error = "Cannot read audio chunks from recorder! Error code: $chunksCount - " + when (chunksCount) {
            AudioRecord.ERROR_INVALID_OPERATION -> "Invalid Operation"
            AudioRecord.ERROR_BAD_VALUE -> "Bad Value"
            AudioRecord.ERROR_DEAD_OBJECT -> "Dead Object"
            else -> "Unknown Error"
        }

        recorder.logger?.e(error)
        recorder.listeners.forEach {
            // Null entries in the listener set are skipped.
            if (it != null) {
                it.onRecorderError(error)
            }
        }
        // Stopping comes last, so listeners get the error before any stop-related callbacks.
        recorder.stop()
    }
}
