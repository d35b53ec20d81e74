/*
 * Handles a decoded scan by hiding the scanner view, sending the text on according to the
 * fragment's active scanner mode, and then refreshing the list.
 */
package com.philips.dictation.speechlive.properties

import com.google.zxing.Result
import com.philips.dictation.speechlive.util.extensions.hide
import valvitro.entity.DictationProperty
import valvitro.entity.DictationPropertyType
import valvitro.entity.TextData
import timber.log.Timber

class DecodedResultTask(private val fragment: ValviTroFragment, private val result: Result) {

    fun run() {
        fragment.binding.scannerView.hide()
        Timber.d( "Scan result: ${result.text}")
        // In QRCODE mode the raw text goes straight to the presenter, and in any other mode it is
        // stored as the BARCODE property.
        if(fragment.activeCodeScanner == ValviTroFragment.ActiveCodeScanner.QRCODE){
            fragment.viewModel.presenter?.onQrCodeScanned(result.text)
        } else {
            fragment.viewModel.presenter?.onPropertyChanged(DictationProperty(DictationPropertyType.BARCODE, TextData(result.text)))
        }

        fragment.adapter.notifyDataSetChanged()
    }
}
