/*
 * Holds the speech-to-text presenter and the current dictation as observable data for the views
 * that share this view model.
 */
package com.philips.dictation.speechlive.speechtotext

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import torleza.entity.Dictation

import recorder.SpeechToTextRecorderContract

class SpeechToTextViewModel : ViewModel() {

    /**
     * Once a non-null presenter is stored, every later assignment is ignored, null included.
     */
    var presenter: SpeechToTextRecorderContract.Presenter? = null
        set(value) {
            if (field == null) {
                field = value
            }
        }

    val dictation: MutableLiveData<Dictation> = MutableLiveData()
}
