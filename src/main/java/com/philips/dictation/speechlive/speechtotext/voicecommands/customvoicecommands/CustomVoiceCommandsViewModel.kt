/*
 * Keeps the list presenter across fragment recreation; after a non-null presenter is set, later
 * assignments are ignored.
 */
package com.philips.dictation.speechlive.speechtotext.voicecommands.customvoicecommands

import androidx.lifecycle.ViewModel

import recorder.CustomVoiceCommandListContract

class CustomVoiceCommandsViewModel : ViewModel() {

	var presenter: CustomVoiceCommandListContract.Presenter? = null
		set(value) {
			if (field == null) field = value
		}

}
