package torleza.usecase

import torleza.entity.DictationState

/**
 * Return the dictation statuses that can be modified by SpeechLive.
 */
class GetSpeechLiveEditableDictationStates: GetDictationEditableStates {
    /**
     * Unlike SpeechExec Enterprise, a dictation pending transcription stays editable here.
     */
    override suspend fun invoke(): Set<DictationState> = setOf(
        DictationState.RECORDING_IN_PROGRESS,
        DictationState.RECORDING_SUSPENDED,
        DictationState.TRANSCRIPTION_PENDING
    )
}
