/*
 * Maps endpoint key strings to API endpoint constants, and returns UNKNOWN for any key that
 * matches no constant.
 */
package login.entity

enum class ApiEndpoint(val key: String) {
    UNKNOWN(""),
    DICTATION_API("DictationApi"),
    STT_REST_API("SttRestApi"),
    STT_STREAMING_RECOGNITION("SttStreamingRecognition");

    companion object {
        /**
         * Scans the constants in declaration order and matches exactly, case included, so
         * "dictationapi" yields UNKNOWN.
         */
        fun fromId(id: String): ApiEndpoint {
            for (endpoint in values()) {
                if (endpoint.key == id) {
                    return endpoint
                }
            }

            return UNKNOWN
        }
    }
}
