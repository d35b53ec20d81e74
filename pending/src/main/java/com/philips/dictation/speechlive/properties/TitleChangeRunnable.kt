/*
 * Runnable that sends its text to the presenter as the TITLE property, converting the CharSequence
 * to a String only when run executes.
 */
package com.philips.dictation.speechlive.properties

import valvitro.entity.DictationProperty
import valvitro.entity.DictationPropertyType
import valvitro.entity.TextData

class TitleChangeRunnable(
    private val fragment: ValviTroFragment,
    private val text: CharSequence
) : Runnable {

    override fun run() {
        fragment.viewModel.presenter?.onPropertyChanged(DictationProperty(DictationPropertyType.TITLE, TextData(text.toString())))
    }
}
