/*
 * Opens the language picker with the current language preselected, sends the chosen code and
 * remember flag to the presenter, then dismisses it.
 */
package com.philips.dictation.speechlive.speechtotext

import torleza.entity.SpeechRecognitionLanguage

internal fun SpeechToTextActivity.presentLanguageSelection(
    supportedLanguages: List<SpeechRecognitionLanguage>,
    selectedLanguage: SpeechRecognitionLanguage,
    rememberSelection: Boolean,
) {
    // indexOf gives -1 if the selected language is not in the list; that value is passed on
    // unchanged.
    val selectedIndex = supportedLanguages.indexOf(selectedLanguage)
    val fragment = SttLanguageSelectorFragment.newInstance(
        supportedLanguages,
        selectedIndex,
        rememberSelection
    )
    // A null pick falls back to the current language's code.
    fragment.setCallback { language, remember ->
        viewModel.presenter?.onSpeechToTextLanguageSelected(
            language?.languageCode ?: selectedLanguage.languageCode,
            remember
        )
        fragment.dismiss()
    }
    fragment.lifecycle.addObserver(
        LanguageSelectorLifecycleObserver(this)
    )
    fragment.show(supportFragmentManager, "stt_language_selector_fragment")
}
