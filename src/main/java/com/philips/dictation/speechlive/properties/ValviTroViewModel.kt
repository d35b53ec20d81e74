/*
 * Holds a presenter and the current Dictation as LiveData. The presenter setter keeps only the
 * first non-null value and ignores all later assignments.
 */
package com.philips.dictation.speechlive.properties

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import torleza.entity.Dictation

import valvitro.ValviTroContract

class ValviTroViewModel : ViewModel() {
    var presenter: ValviTroContract.Presenter? = null
        set(value) {
            if (field == null) {
                field = value
            }
        }

    val dictation = MutableLiveData<Dictation>()
}
