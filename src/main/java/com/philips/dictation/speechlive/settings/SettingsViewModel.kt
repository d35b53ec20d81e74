package com.philips.dictation.speechlive.settings

import androidx.lifecycle.ViewModel

import settings.SettingsContract

/**
 * Keeps the settings presenter across configuration changes.
 */
class SettingsViewModel : ViewModel() {

    // Only the first presenter assigned is kept
    var settingsPresenter: SettingsContract.Presenter? = null
        set(value) {
            // Once set, the presenter can't be replaced or cleared through this setter.
            if (field == null) {
                field = value
            }
        }
}
