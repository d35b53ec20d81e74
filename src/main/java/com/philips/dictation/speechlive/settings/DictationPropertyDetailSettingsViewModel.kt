/*
 * Holds the displayed setting and its presenter across activity recreation. The presenter can be
 * set only once, because later assignments are ignored while one is held.
 */
package com.philips.dictation.speechlive.settings

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import settings.PropertyDetailContract
import settings.entity.Setting

class DictationPropertyDetailSettingsViewModel : ViewModel() {

    val setting = MutableLiveData<Setting>()
    var propertyDetailsPresenter: PropertyDetailContract.Presenter? = null
        set(newPresenter) {
            if (field == null) {
                field = newPresenter
            }
        }
}
