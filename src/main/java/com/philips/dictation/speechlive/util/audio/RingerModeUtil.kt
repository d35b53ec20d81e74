/*
 * Puts the device ringer into silent mode, falling back to vibrate only when setting silent
 * throws, and later restores the ringer mode stored in DataStore. Every exception is caught and
 * logged, so callers get no signal that a change failed.
 */
package com.philips.dictation.speechlive.util.audio

import android.media.AudioManager
import com.philips.dictation.speechlive.util.prefs.DataStore
import kotlinx.coroutines.flow.first
import timber.log.Timber
import util.runBlocking

object RingerModeUtil {


    fun setDeviceToSilent(audioManager: AudioManager) {
        try {
            Timber.d("Setting device to silent mode")
            audioManager.ringerMode = AudioManager.RINGER_MODE_SILENT
        } catch (e: Exception) {
            setDeviceToVibrate(audioManager)
            Timber.d("Exception: ${e.localizedMessage}")
        }
    }

    private fun setDeviceToVibrate(audioManager: AudioManager) {
        try {
            Timber.d("Setting device to vibration mode")
            audioManager.ringerMode = AudioManager.RINGER_MODE_VIBRATE
        } catch (e: Exception) {
            Timber.d("Exception: ${e.localizedMessage}")
        }
    }

    fun setDeviceToNormal(audioManager: AudioManager) {
        Timber.d("Setting device to original ringer mode")
        try {
            // Blocks the calling thread until DataStore yields the stored mode; only the first
            // value the flow emits is used.
            audioManager.ringerMode = getDefaultRingerMode()
        } catch (e: Exception) {
            Timber.d("Exception: ${e.localizedMessage}")
        }
    }

    private fun getDefaultRingerMode(): Int {
        return runBlocking {
            DataStore.get().defaultRingerMode.first()
        }
    }
}
