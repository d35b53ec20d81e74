/*
 * Keeps the about and support presenters across activity recreation; each setter stores only the
 * first non-null value and ignores later assignments.
 */
package com.philips.dictation.speechlive.about

import about.AboutContract
import androidx.lifecycle.ViewModel
import support.SupportContract

class AboutViewModel : ViewModel() {

    var aboutPresenter: AboutContract.Presenter? = null
        set(value) {
            if (field == null) {
                field = value
            }
        }

    var supportPresenter: SupportContract.Presenter? = null
        set(value) {
            if (field == null) {
                field = value
            }
        }
}
