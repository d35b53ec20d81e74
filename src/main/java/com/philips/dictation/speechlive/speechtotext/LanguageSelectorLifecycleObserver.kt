/*
 * Calls onFocus on the activity's presenter, if present, once the observed lifecycle, here the
 * language picker's, is destroyed.
 */
package com.philips.dictation.speechlive.speechtotext

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

internal class LanguageSelectorLifecycleObserver(
    private val activity: SpeechToTextActivity
) : DefaultLifecycleObserver {
    override fun onDestroy(owner: LifecycleOwner) {
        activity.viewModel.presenter?.onFocus()
        super.onDestroy(owner)
    }
}
