package recorder.speechtotext.speechlive.dto

/**
 * Why a dictation is closed, sent as [serverSideName] in the Reason field of [CloseDictationMethod].
 */
enum class CloseDictationReason(val serverSideName: String) {
    /**
     * The user finished the dictation.
     */
    FINISH("Finish")
}
