/*
 * Opens the speech recognition language and speaker picker, preset from the given values, and
 * hands the user's choice to the presenter.
 */
package com.philips.dictation.speechlive.recorder

import torleza.entity.SpeechRecognitionLanguage

fun RecorderActivity.showSttLanguageSpeakerSelector(supportedLanguages: List<SpeechRecognitionLanguage>,
                                                            selectedLanguage: SpeechRecognitionLanguage?,
                                                            rememberSelection: Boolean,
                                                            isMultiSpeakerEnabled: Boolean) {
    val sttLanguageSpeakerFragment = SttLanguageSpeakerFragment.newInstance(supportedLanguages, selectedLanguage, rememberSelection, isMultiSpeakerEnabled)
    // Only the language code, the remember flag and the speaker info reach the presenter, and this
    // callback dismisses the sheet itself after each choice.
    sttLanguageSpeakerFragment.setCallback { sttLanguage, saveForNextTime, speakersInfo ->
        viewModel.presenter?.onSpeechRecognitionLanguageAndSpeakersSelected(sttLanguage.languageCode, saveForNextTime, speakersInfo)
        sttLanguageSpeakerFragment.dismiss()
    }
    sttLanguageSpeakerFragment.show(supportFragmentManager, "recorder_language_speaker_selector_fragment")
}
