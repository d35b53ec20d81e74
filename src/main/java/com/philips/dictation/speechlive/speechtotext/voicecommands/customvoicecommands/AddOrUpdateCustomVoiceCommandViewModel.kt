/*
 * Keeps the presenter in a ViewModel so it outlives the fragment's view.
 */
package com.philips.dictation.speechlive.speechtotext.voicecommands.customvoicecommands

import androidx.lifecycle.ViewModel
import recorder.AddOrUpdateCustomVoiceCommandContract

class AddOrUpdateCustomVoiceCommandViewModel : ViewModel() {

    /**
     * Accepts only the first non-null assignment; later ones are ignored.
     */
    var presenter: AddOrUpdateCustomVoiceCommandContract.Presenter? = null
        set(value) {
            if (field == null) {
                field = value
            }
        }
}
