/*
 * Declares a suspending use case that accepts a list of speech recognition languages.
 */
package torleza.usecase

import torleza.entity.SpeechRecognitionLanguage

interface SaveSeeOfflineSrLanguageList {

    suspend operator fun invoke(languageCodes: List<SpeechRecognitionLanguage>)
}
