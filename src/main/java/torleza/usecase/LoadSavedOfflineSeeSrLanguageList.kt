/*
 * A suspending call with no arguments that returns speech recognition languages and has no error
 * case.
 */
package torleza.usecase

import torleza.entity.SpeechRecognitionLanguage

interface LoadSavedOfflineSeeSrLanguageList {
    suspend operator fun invoke(): List<SpeechRecognitionLanguage>
}
