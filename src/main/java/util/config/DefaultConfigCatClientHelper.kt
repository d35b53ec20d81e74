/*
 * Gathers the user, device and app attributes that a feature-flag client reads for targeting.
 * setCurrentUser must be called first to cache the user in the one mutable field. Until then, or
 * after it is called with null, the user-dependent values come back empty or false, and
 * customUserData holds only the device and app entries.
 */
package util.config

import kotlinx.coroutines.runBlocking

import login.entity.User
import login.entity.UserRole
import login.usecase.GetCurrentUser

import util.environment.AppInfo
import util.environment.EnvironmentInfo
import util.network.TokenStore

class DefaultConfigCatClientHelper(
    private val environmentInfo: EnvironmentInfo,
    private val tokenStore: TokenStore,
    private val appInfo: AppInfo,
) : ConfigCatClientHelper {

    private var user: User? = null

    override fun setCurrentUser(getCurrentUser: GetCurrentUser?) {
        // runBlocking holds the calling thread until the use case returns. A null use case resets
        // the stored user to null.
        user = runBlocking {
            getCurrentUser?.invoke()
        }
    }

    override val isUserExists: Boolean
        get() = this.user != null

    override val userEmail: String
        get() = user?.email.orEmpty()

    override val country: String
        get() = environmentInfo.iso2country.lowercase()

    override val userSeldeVelId: String
        get() = tokenStore.getUserTokenSeldevelId()

    override fun customUserData(): MutableMap<String, String> {
        val customData = mutableMapOf<String, String>()
        user?.let {
            val userRoles = getUserRoles(it.roles)
            // When the user has neither AUTHOR nor TRANSCRIPTIONIST, the role is an empty string.
            customData["role"] = userRoles.first.lowercase()
            customData["workflowSubscriptionId"] = it.subscriptionId.toString()
            customData["workflowUserId"] = it.id
            customData["serverRegion"] = it.region.lowercase()
            customData["trial"] = it.isTrial.toString()
            customData["admin"] = userRoles.second.toString()
            customData["officeManager"] = userRoles.third.toString()
            customData["subscriptionPackage"] = it.subscriptionPackage.name.lowercase()
        }

        // The device and app entries are added whether or not a user is set.
        customData["deviceCountry"] = environmentInfo.iso2country.lowercase()
        customData["deviceLanguage"] = environmentInfo.iso2language
        customData["operatingSystem"] = environmentInfo.osName.lowercase()
        customData["appVersion"] = appInfo.appVersion
        customData["installId"] = appInfo.installId.lowercase()

        return customData
    }

    // Returns (role name, isAccountAdmin, isOfficeManager), checked in priority order.
    private fun getUserRoles(roles: List<UserRole>): Triple<String, Boolean, Boolean> {
        // Only the first match counts. For example, [ACCOUNT_ADMIN, OFFICE_MANAGER] yields ("",
        // false, true), so admin is reported false.
        return when {
            roles.contains(UserRole.AUTHOR) -> Triple(UserRole.AUTHOR.name, false, false)
            roles.contains(UserRole.TRANSCRIPTIONIST) -> Triple(UserRole.TRANSCRIPTIONIST.name, false, false)
            roles.contains(UserRole.OFFICE_MANAGER) -> Triple("", false, true)
            roles.contains(UserRole.ACCOUNT_ADMIN) -> Triple("", true, false)
            else -> Triple("", false, false)
        }
    }
}
