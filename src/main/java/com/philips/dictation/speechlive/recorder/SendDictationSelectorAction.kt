/*
 * Shows the sheet of send actions and sends the chosen action to the matching presenter click
 * handler.
 */
package com.philips.dictation.speechlive.recorder

import recorder.RecorderDoneAction

fun RecorderActivity.showSendDictationSelector() {
    val fragment = SendDictationSelectorFragment.newInstance(
        recorderDoneActions,
        remainingMinutes
    )
    fragment.setCallback { action ->
        when (action) {
            RecorderDoneAction.SEND_TO_TRANSCRIPTIONIST -> viewModel.presenter?.onSendToTranscriptionistClick()
            RecorderDoneAction.SEND_TO_SPEECH_TO_TEXT -> viewModel.presenter?.onSendToSpeechRecognitionClick()
            RecorderDoneAction.SEND_TO_TRANSCRIPTION_SERVICE -> viewModel.presenter?.onSendToTranscriptionServiceClick()
        }
    }
    // Showing the sheet after the state is saved would commit a fragment transaction too late and
    // throw, so in that case it is not shown.
    if(!supportFragmentManager.isStateSaved)
        fragment.show(supportFragmentManager, "send_dictation_selector_fragment")
}
