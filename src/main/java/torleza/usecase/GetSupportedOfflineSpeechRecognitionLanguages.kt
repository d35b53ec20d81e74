package torleza.usecase

import torleza.entity.SpeechRecognitionLanguage

/**
 * Returns a list of all the voice recognition languages that the current user is allowed to use.
 */
interface GetSupportedOfflineSpeechRecognitionLanguages {
    /**
     * May be empty, for example when the user cannot be resolved.
     */
    suspend operator fun invoke(): List<SpeechRecognitionLanguage>
}
