/*
 * Ties each upload state to an integer code so states can be converted both ways.
 */
package torleza.entity

enum class UploadState(val id: Int) {
    UNKNOWN(-1),
    UPLOADING(0),
    QUEUED(1),
    EDITING(2),
    SAVED_LOCALLY(4),
    UNRECOVERABLE_ERROR(5),
    SENDING_TO_TRANSCRIPTION_SERVICE_FAILED(6),
    SENDING_TO_SPEECH_RECOGNITION_FAILED(7),
    ASSIGNING_TO_TRANSCRIPTIONIST_FAILED(8),
    FAILED_AFTER_RETRIES(9);

    companion object {
        /**
         * Unmatched ids, such as 3, return UNKNOWN rather than null.
         */
        fun fromId(id: Int): UploadState = values().find { it.id == id } ?: UNKNOWN
    }
}
