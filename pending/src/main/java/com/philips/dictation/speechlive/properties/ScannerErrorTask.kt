/*
 * Hides the scanner view after a camera failure and shows the error message in a warning snackbar
 * on the dialog's window.
 */
package com.philips.dictation.speechlive.properties

import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.showWarningSnackbar

class ScannerErrorTask(private val fragment: ValviTroFragment, private val throwable: Throwable) {
    fun run() {
        fragment.binding.scannerView.hide()
        fragment.dialog?.window?.let {
            fragment.requireContext().showWarningSnackbar(it.decorView, "Camera initialization error: ${throwable.message}")
        }
    }
}
