/*
 * Synchronous contract for choosing one language from a list, given a preferred code that may be
 * null.
 */
package recorder.usecase

import torleza.entity.SpeechRecognitionLanguage

interface InitializeLanguage {
    operator fun invoke(
        languageList: List<SpeechRecognitionLanguage>,
        languageCode: String?
    ): SpeechRecognitionLanguage
}
