/*
 * Keeps the preferred-typist presenter in a ViewModel so it outlives activity recreation; after
 * the first assignment, the setter ignores later ones.
 */
package com.philips.dictation.speechlive.settings

import androidx.lifecycle.ViewModel

import settings.SelectPreferredTypistContract

class SelectPreferredTypistViewModel : ViewModel() {

    // Only the first presenter assigned is kept
    var selectPreferredTypistPresenter: SelectPreferredTypistContract.Presenter? = null
        set(value) {
            if (field == null) {
                field = value
            }
        }
}
