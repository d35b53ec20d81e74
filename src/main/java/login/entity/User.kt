/*
 * Holds a user's account data as raw strings and derives typed enum views from them once, at
 * construction. Each derived property calls the matching fromId, so an unrecognised value becomes
 * UNKNOWN instead of failing.
 */
package login.entity

data class User(val email: String,
                val id: String,
                val region: String,
                val roleIds: List<String>,
                val subscriptionId: Int,
                val subscriptionState: String,
                val name: String,
                val subscriptionPackageId: String,
                val isTrial: Boolean,
                val subscriptionName: String,
                val isMfaRequirementSatisfied: Boolean,
                val serviceId: String) {
    /**
     * Keeps one entry per role id, in the same order and with duplicates included.
     */
    val roles: List<UserRole> = roleIds.map { role ->
        UserRole.fromId(role)
    }

    val subscriptionPackage: SubscriptionPackage = SubscriptionPackage.fromId(subscriptionPackageId)

    /**
     * This must be initialised before subscriptionStateEnum, which reads it, because property
     * initialisers run in declaration order.
     */
    val service: Service = Service.fromId(serviceId)

    // Skips the subscription state check when we are using SpeechExec Enterprise.
    val subscriptionStateEnum: SubscriptionState = when (service) {
        // The raw subscriptionState is ignored here, so "expired" still yields ACTIVE for this
        // service.
        Service.SPEECHEXEC_ENTERPRISE -> SubscriptionState.ACTIVE
        else -> SubscriptionState.fromId(subscriptionState)
    }
}
