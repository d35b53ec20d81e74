/*
 * Holds the voice-commands presenter across configuration changes; the setter accepts only the
 * first non-null value and ignores later assignments.
 */
package com.philips.dictation.speechlive.speechtotext.voicecommands

import androidx.lifecycle.ViewModel
import recorder.VoiceCommandsContract

class VoiceCommandsViewModel : ViewModel() {

    var presenter: VoiceCommandsContract.Presenter? = null
        set(value) {
            if (field == null)
                field = value
        }

}
