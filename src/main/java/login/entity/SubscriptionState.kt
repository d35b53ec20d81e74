/*
 * Maps subscription state strings to constants, which User resolves unless the service is
 * SPEECHEXEC_ENTERPRISE.
 */
package login.entity

enum class SubscriptionState(val id: String) {
    UNKNOWN(""),
    ACTIVE("active"),
    SUSPENDED("suspended"),
    EXPIRED("expired");

    companion object {
        /**
         * Matches without regard to case, so "Active" yields ACTIVE, and any other unmatched
         * string gives UNKNOWN.
         */
        fun fromId(id: String): SubscriptionState {
            for (state in values()) {
                if (state.id.equals(id, ignoreCase = true)) {
                    return state
                }
            }

            return UNKNOWN
        }
    }
}
