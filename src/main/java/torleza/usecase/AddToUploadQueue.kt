/*
 * Suspending call taking a dictation id, target state, language code and speaker count, plus a
 * team id that defaults to null.
 */
package torleza.usecase

import torleza.entity.DictationState

interface AddToUploadQueue {
    suspend operator fun invoke(
        dictationId: String,
        targetState: DictationState,
        speechRecognitionLanguageCode: String,
        numberOfSpeakers: Int,
        teamId: String? = null
    )
}
