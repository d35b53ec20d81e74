/*
 * Keeps a presenter that can be set only once, ignoring later assignments, plus live dictation and
 * open-state values for observers.
 */
package com.philips.dictation.speechlive.player

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import torleza.entity.Dictation

import player.PlayerContract

class MiniPlayerViewModel : ViewModel() {

    var presenter: PlayerContract.Presenter? = null
        set(value) {
            if (field == null)
                field = value
        }

    val dictation = MutableLiveData<Dictation>()
    val miniPlayerOpen = MutableLiveData<Boolean>(false)
}
