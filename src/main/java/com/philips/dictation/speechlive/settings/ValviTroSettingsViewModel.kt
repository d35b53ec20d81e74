/*
 * Keeps a property settings presenter in a ViewModel.
 */
package com.philips.dictation.speechlive.settings

import androidx.lifecycle.ViewModel
import settings.PropertySettingsContract

class ValviTroSettingsViewModel : ViewModel() {

    var propertySettingsPresenter: PropertySettingsContract.Presenter? = null
        set(value) {
            // Assignments apply only while the field is null, so the first non-null presenter
            // stays.
            if (field == null) {
                field = value
            }
        }
}
