/*
 * Holds the vocabulary presenter across fragment recreation; its setter ignores every assignment
 * once a non-null presenter is stored.
 */
package com.philips.dictation.speechlive.settings

import androidx.lifecycle.ViewModel

import settings.SpeechRecognitionVocabularyContract

class VocabularyViewModel: ViewModel() {

    var presenter: SpeechRecognitionVocabularyContract.Presenter? = null
        set(value) {
            if (field == null) {
                field = value
            }
        }
}
