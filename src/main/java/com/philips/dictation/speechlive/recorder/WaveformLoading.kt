/*
 * Decodes an audio file into a waveform and shows it; a null result or an exception only leaves
 * the views as they were.
 */
package com.philips.dictation.speechlive.recorder

import com.philips.dictation.speechlive.util.audio.CheapSoundFile
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RecorderActivity.loadWaveform(audioFile: File) {
    try {
        val csf = CheapSoundFile.create(audioFile, null) ?: return
        // Android view updates must run on the main thread.
        withContext(Dispatchers.Main) {
            applyWaveform(csf)
        }
    } catch (ex: Exception) {
        logger.e("waveform loading error: ${ex.message}")
    }
}
