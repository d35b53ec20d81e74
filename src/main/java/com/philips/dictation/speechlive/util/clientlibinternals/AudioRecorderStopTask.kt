package com.philips.dictation.speechlive.util.clientlibinternals

import androidx.media.AudioManagerCompat

import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.util.audio.RingerModeUtil

import org.greenrobot.eventbus.EventBus

// Restores the ringer mode, releases audio focus and the event subscription after recording stops.
internal class AudioRecorderStopTask(private val recorder: AudioRecorder) {

    fun run() {
        // The ringer mode is left alone while a recorder screen is still visible.
        if (!SpeechLiveApp.isActivityWithRecorderVisible) {
            RingerModeUtil.setDeviceToNormal(recorder.audioManager)
        }

        AudioManagerCompat.abandonAudioFocusRequest(recorder.audioManager, recorder.focusRequest)

        // The recorder stops receiving EventBus events only after focus is released.
        EventBus.getDefault().unregister(recorder)
    }
}
