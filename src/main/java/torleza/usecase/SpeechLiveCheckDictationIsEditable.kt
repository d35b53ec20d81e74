/*
 * Treats a dictation as editable only while its state is recording in progress, recording
 * suspended or transcription pending; every other state is read-only.
 */
package torleza.usecase

import torleza.entity.Dictation
import torleza.entity.DictationState

class SpeechLiveCheckDictationIsEditable : CheckDictationIsEditable {

    companion object {
        val editableStates = setOf(
            DictationState.RECORDING_IN_PROGRESS,
            DictationState.RECORDING_SUSPENDED,
            DictationState.TRANSCRIPTION_PENDING
        )
    }

    override suspend operator fun invoke(dictation: Dictation) = editableStates.contains(dictation.state)
}
