/*
 * Enumerates dictation lifecycle states by numeric id, from recording through transcription and
 * correction to finished. fromId turns a stored id back into a state.
 */
package torleza.entity

enum class DictationState(val id: Int) {

    UNKNOWN(-1),
    RECORDING_IN_PROGRESS(0),
    RECORDING_SUSPENDED(1),
    TRANSCRIPTION_PENDING(2),
    TRANSCRIPTION_IN_PROGRESS(3),
    TRANSCRIPTION_SUSPENDED(4),
    /**
     * This is the only state that DictationGroup maps to FINISHED.
     */
    TRANSCRIPTION_FINISHED(5),

    @Suppress("unused")
    CORRECTION_PENDING(6),

    @Suppress("unused")
    CORRECTION_IN_PROGRESS(7),

    @Suppress("unused")
    CORRECTION_SUSPENDED(8),

    @Suppress("unused")
    WAITING_FOR_ADAPTATION(9),

    @Suppress("unused")
    ADAPTATION_IN_PROGRESS(10),

    @Suppress("unused")
    QUEUED_FOR_TRANSCRIPTION_SERVICE(11),

    @Suppress("unused")
    TRANSCRIPTION_SERVICE_IN_PROGRESS(12),

    @Suppress("unused")
    QUEUED_FOR_SPEECHLIVE_SPEECH_RECOGNITION(13),

    @Suppress("unused")
    SPEECHLIVE_SPEECH_RECOGNITION_IN_PROGRESS(14);


    companion object {

        /**
         * Unmatched ids such as 15 or -2 fall back to UNKNOWN, while -1 matches UNKNOWN directly.
         */
        fun fromId(id: Int): DictationState {
            for (state in values()) {
                if (state.id == id) {
                    return state
                }
            }

            return UNKNOWN
        }
    }
}
