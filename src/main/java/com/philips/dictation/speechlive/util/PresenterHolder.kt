package com.philips.dictation.speechlive.util

import androidx.lifecycle.ViewModel

/**
 * As a ViewModel, the held presenter survives configuration changes.
 */
class PresenterHolder<T> : ViewModel() {
    private var presenter : T? = null
    fun setPresenter(presenter: T) {
        // Only the first set wins, so a recreated screen keeps its retained presenter.
        if (this.presenter == null) {
            this.presenter = presenter
        }
    }
    fun getPresenter() = presenter
}
