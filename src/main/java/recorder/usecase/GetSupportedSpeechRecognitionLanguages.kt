/*
 * Contract for a suspending lookup of the speech recognition languages that can be offered.
 */
package recorder.usecase

import torleza.entity.SpeechRecognitionLanguage

interface GetSupportedSpeechRecognitionLanguages {
    suspend operator fun invoke(): List<SpeechRecognitionLanguage>
}
