/*
 * Decides editability: dictations that are recording or suspended are editable, while
 * pending-transcription ones are editable only while uploadedMillisecondsUtc is 0.
 */
package torleza.usecase

import torleza.entity.Dictation
import torleza.entity.DictationState

class SpeechExecCheckDictationIsEditable : CheckDictationIsEditable {

    override suspend operator fun invoke(dictation: Dictation): Boolean =
            editableStates.contains(dictation.state) && (dictation.state != DictationState.TRANSCRIPTION_PENDING || dictation.uploadedMillisecondsUtc == 0L)

    private companion object {
        val editableStates: Set<DictationState> = setOf(DictationState.RECORDING_IN_PROGRESS, DictationState.RECORDING_SUSPENDED, DictationState.TRANSCRIPTION_PENDING)
    }
}
