package torleza.usecase

import torleza.entity.DictationState

/**
 * Return the dictation statuses that can be modified by SpeechExec Enterprise.
 */
class GetSpeechExecEnterpriseDictationEditableStates: GetDictationEditableStates {
    /**
     * Only unfinished recordings are editable here, so a dictation pending transcription is
     * locked.
     */
    override suspend fun invoke(): Set<DictationState> = setOf(
        DictationState.RECORDING_SUSPENDED,
        DictationState.RECORDING_IN_PROGRESS
    )
}
