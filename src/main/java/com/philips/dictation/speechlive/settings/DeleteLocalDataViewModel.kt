/*
 * Keeps one presenter per ViewModel lifetime; once a presenter is stored, later assignments are
 * ignored.
 */
package com.philips.dictation.speechlive.settings

import androidx.lifecycle.ViewModel
import settings.DeleteLocalDataContract

class DeleteLocalDataViewModel : ViewModel() {

    var presenter: DeleteLocalDataContract.Presenter? = null
        set(value) {
            if (field == null) {
                field = value
            }
        }
}
