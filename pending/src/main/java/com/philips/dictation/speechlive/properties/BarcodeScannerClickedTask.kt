/*
 * Resets the barcode property to an empty TextData through the presenter, when one is attached,
 * and then refreshes every row of the adapter.
 */
package com.philips.dictation.speechlive.properties

import valvitro.entity.DictationProperty
import valvitro.entity.DictationPropertyType
import valvitro.entity.TextData

class BarcodeScannerClickedTask(private val fragment: ValviTroFragment) {

    fun run() {
        fragment.viewModel.presenter?.onPropertyChanged(DictationProperty(DictationPropertyType.BARCODE, TextData("")))
        fragment.adapter.notifyDataSetChanged()
    }

}
