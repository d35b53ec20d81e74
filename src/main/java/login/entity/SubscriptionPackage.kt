/*
 * Maps package id strings to subscription tiers, and User resolves its subscriptionPackageId
 * through this mapping.
 */
package login.entity

enum class SubscriptionPackage(val id: String) {
    UNKNOWN(""),
    BASIC("smallbusinesspackage"),
    PRO("advancedbusinesspackage"),
    ENTERPRISE("enterprisebusinesspackage");

    companion object {
        /**
         * Unlike ApiEndpoint and Service, this match ignores case, so "SmallBusinessPackage"
         * yields BASIC, and any unmatched id gives UNKNOWN.
         */
        fun fromId(id: String): SubscriptionPackage {
            for (sp in values()) {
                if (sp.id.equals(id, ignoreCase = true)) {
                    return sp
                }
            }

            return UNKNOWN
        }
    }
}
