package com.philips.dictation.speechlive.recorder

import androidx.lifecycle.ViewModel
import recorder.RecorderTrimContract
import torleza.entity.Dictation

class DictationTrimViewModel : ViewModel() {

    // The dictation the sheet trims, kept for a recreated sheet
    var dictation: Dictation? = null

    // Only the first presenter assigned is kept
    var presenter : RecorderTrimContract.Presenter? = null
            set(value) {
                // A later assignment, such as from a recreated screen, is ignored, so the
                // presenter survives configuration changes.
                if (field == null)
                    field = value
            }

}
