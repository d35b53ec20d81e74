/*
 * Holds one PrdmContract presenter; its setter keeps the first non-null value and ignores later
 * ones.
 */
package com.philips.dictation.speechlive.about

import androidx.lifecycle.ViewModel
import prdm.PrdmContract

class PrdmViewModel : ViewModel() {

    var presenter: PrdmContract.Presenter? = null
        set(value) {
            if (field == null) {
                field = value
            }
        }
}
