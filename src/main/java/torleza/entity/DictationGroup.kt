/*
 * Sorts dictation states into coarser groups (draft, sent, finished and archive), each with an
 * integer id. fromState assigns every DictationState to one group. The states property inverts
 * that by scanning all states, so the two always agree.
 */
package torleza.entity

enum class DictationGroup(val id: Int) {

    UNKNOWN(-1),
    DRAFT(1),
    SENT(2),
    FINISHED(3),
    ARCHIVE(4);


    /**
     * This list is rebuilt on each access. ARCHIVE yields an empty list because fromState never
     * returns it, and UNKNOWN yields only DictationState.UNKNOWN.
     */
    val states: List<DictationState>
        get() {

        val groupsStates: MutableList<DictationState> = mutableListOf<DictationState>()
        for (dictationState in DictationState.values()) {
            if (fromState(dictationState) == this) {
                groupsStates.add(dictationState)
            }
        }

        return groupsStates
    }


    companion object {

        /**
         * Ids that are not listed, such as 0 or 5, give UNKNOWN.
         */
        fun fromId(id: Int): DictationGroup {
            for (dictationGroup in values()) {
                if (dictationGroup.id == id) {
                    return dictationGroup
                }
            }

            return UNKNOWN
        }

        fun fromState(state: DictationState): DictationGroup {
            // The when has no else branch, so adding a DictationState stops compilation until the
            // new state is given a group.
            return when (state) {
                DictationState.UNKNOWN -> UNKNOWN
                DictationState.RECORDING_IN_PROGRESS,
                DictationState.RECORDING_SUSPENDED -> DRAFT
                // All transcription, correction, adaptation, service and recognition stages count
                // as SENT.
                DictationState.TRANSCRIPTION_PENDING,
                DictationState.TRANSCRIPTION_IN_PROGRESS,
                DictationState.TRANSCRIPTION_SUSPENDED,
                DictationState.CORRECTION_PENDING,
                DictationState.CORRECTION_IN_PROGRESS,
                DictationState.CORRECTION_SUSPENDED,
                DictationState.WAITING_FOR_ADAPTATION,
                DictationState.ADAPTATION_IN_PROGRESS,
                DictationState.QUEUED_FOR_TRANSCRIPTION_SERVICE,
                DictationState.TRANSCRIPTION_SERVICE_IN_PROGRESS,
                DictationState.QUEUED_FOR_SPEECHLIVE_SPEECH_RECOGNITION,
                DictationState.SPEECHLIVE_SPEECH_RECOGNITION_IN_PROGRESS -> SENT
                DictationState.TRANSCRIPTION_FINISHED -> FINISHED
            }
        }

    }


}
