/*
 * ViewModel keeping a presenter across configuration changes; once non-null, later assignments are
 * ignored.
 */
package com.philips.dictation.speechlive.util

import androidx.lifecycle.ViewModel

class PresenterHolder<T> : ViewModel() {
    var presenter : T? = null
        set(presenter) {
            if (field == null) {
                field = presenter
            }
        }
}
