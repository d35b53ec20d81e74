/*
 * Maps service id strings to Service constants, and User uses the result to decide whether it
 * checks the subscription state.
 */
package login.entity

enum class Service(val id: String) {
    UNKNOWN(""),
    SPEECHLIVE("speechlive"),
    SPEECHEXEC_ENTERPRISE("speechexec_enterprise");

    companion object {
        /**
         * Matches exactly, case included, and returns UNKNOWN rather than null when nothing
         * matches.
         */
        fun fromId(id: String): Service {
            for (service in values()) {
                if (service.id == id) {
                    return service
                }
            }

            return UNKNOWN
        }
    }
}
