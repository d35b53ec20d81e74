/*
 * Declares a suspending use case that saves a dictation's changes toward a target state. It
 * reports upload and deletion progress through two index-and-total callbacks. Its sealed result
 * separates saving locally, saving and uploading, saving into a copy, and several failure kinds.
 */
package torleza.usecase

import torleza.entity.Dictation
import torleza.entity.DictationState

interface SaveAllDictationChanges {

    suspend operator fun invoke(
            dictation: Dictation,
            targetState: DictationState,
            onUploadAttachmentsProgress: (index: Int, total: Int) -> Unit,
            onDeleteAttachmentsProgress: (index: Int, total: Int) -> Unit,
            speechRecognitionLanguageCode: String,
            numberOfSpeakers: Int,
            teamId: String? = null
    ): Output

    sealed class Output {
        object SavedLocally : Output()
        object SavedAndUploaded : Output()
        /**
         * This is the only result that carries data, namely the copy that received the changes.
         */
        data class ChangesSavedToNewDictation(val dictationCopy: Dictation) : Output()
        object FileSystemError : Output()
        object SendingToTranscriptionServiceFailed : Output()
        object SendingToSpeechRecognitionFailed : Output()
        object AssigningToTranscriptionistFailed : Output()
        object UnexpectedError : Output()
    }
}
