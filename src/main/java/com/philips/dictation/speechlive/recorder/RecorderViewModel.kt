/*
 * Keeps the recorder screen's dictation and its presenter in a ViewModel, so both outlive activity
 * recreation.
 */
package com.philips.dictation.speechlive.recorder

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import torleza.entity.Dictation
import recorder.RecorderContract

class RecorderViewModel : ViewModel() {

    /**
     * This is an observable holder with no value until one is set.
     */
    val dictation = MutableLiveData<Dictation>()

    // Only the first presenter assigned is kept
    var presenter: RecorderContract.Presenter? = null
        set(value) {
            if (field == null) {
                field = value
            }
        }

}
