/*
 * Maps the string ids of dictation file categories to enum values and falls back to UNKNOWN.
 */
package torleza.entity

enum class DictationFileCategory(val id: String) {

    UNKNOWN(""),
    METADATA("Metadata"),
    AUDIO("Audio"),
    TRANSCRIPTION("Transcription"),
    SUMMARY("Summary"),
    ATTACHMENT("Attachment");


    companion object {

        fun fromId(id: String): DictationFileCategory {
            for (state in values()) {
                if (state.id == id) {
                    return state
                }
            }

            // Any id that matches no entry ends here, including a wrong case such as "audio".
            return UNKNOWN
        }

    }

}
