/*
 * Identifies a SpeechLive user by sending one property map to both Seldevel and Analytics2; users
 * of other services only get a log line. The ID comes from getUserId. It is the token's "sub"
 * claim when a B2C token exists and its email matches the user, or "GEN-" plus a hex hash of the
 * email when there is no token. A decoding failure, an email mismatch or a blank claim yields
 * null, and nothing is sent.
 */
package login.usecase

import login.entity.Service
import login.entity.SubscriptionPackage
import login.entity.User
import login.entity.UserRole
import login.identity.AzureB2CAuthenticator

import util.analytics.Analytics2
import util.analytics.SeldevelClient
import util.environment.EnvironmentInfo
import util.io.Hasher
import util.log.Logger
import util.network.TokenStore
import util.network.jwt.JwtDecoder

/**
 * Identifies a SpeechLive user to Seldevel and Analytics2 with the same property map; users of
 * other services are only logged.
 */
class IdentifyUserForSpeechLiveAnalytics(
    private val b2CAuthenticator: AzureB2CAuthenticator,
    private val logger: Logger,
    private val tokenDecoder: JwtDecoder,
    private val seldevelClient: SeldevelClient,
    private val environmentInfo: EnvironmentInfo,
    private val sha256Hasher: Hasher,
    private val tokenStore: TokenStore,
    private val analytics2: Analytics2
) : IdentifyUserForAnalytics {

    override suspend fun invoke(user: User) {
        when (user.service) {
            Service.SPEECHLIVE -> {
                // A null ID ends identification silently, since getUserId has already logged the
                // reason.
                val userId = getUserId(user) ?: return

                val properties = buildMap {
                    put("userId", userId)
                    put("email", user.email)
                    put("serverRegion", user.region.lowercase())
                    put("workflowUserId", user.id)
                    // UNKNOWN writes no "package" key, so only the three known tiers add one; for
                    // example, PRO adds "package" = "pro".
                    when (user.subscriptionPackage) {
                        SubscriptionPackage.UNKNOWN -> {}
                        SubscriptionPackage.BASIC -> put("package", "basic")
                        SubscriptionPackage.PRO -> put("package", "pro")
                        SubscriptionPackage.ENTERPRISE -> put("package", "enterprise")
                    }
                    put("trial", user.isTrial)
                    // The role is sent as "author" whatever roles the user holds; only office
                    // manager and account admin get their own boolean entries.
                    put("role", "author")
                    put("accountName", user.subscriptionName)
                    put("workflowSubscriptionId", user.subscriptionId)
                    put("officeManager", user.roles.contains(UserRole.OFFICE_MANAGER))
                    put("admin", user.roles.contains(UserRole.ACCOUNT_ADMIN))
                    put(USER_PROPERTY_DEVICE_LANGUAGE, environmentInfo.iso2language)
                    put(USER_PROPERTY_DEVICE_COUNTRY, environmentInfo.iso2country)
                }

                logger.i("Identifying user with ID $userId for Analytics")
                seldevelClient.identify(userId, properties)
                analytics2.identify(properties.toMap())
            }

            else -> logger.i("User belongs to the ${user.service} service and will not be identified to Seldevel!")
        }
    }

    private suspend fun getUserId(user: User): String? {
        val rawToken = b2CAuthenticator.getToken()
        // A missing or blank token falls back to a deterministic ID, so one email always gives the
        // same "GEN-" value; this path never touches tokenStore.
        if (rawToken.isNullOrBlank()) {
            logger.w("Could not obtain B2C token for the user! Generating internal ID.")
            return GENERATED_USER_ID_PREFIX + sha256Hasher.hashToHex(user.email)
        }
        val token = tokenDecoder.decode(rawToken) ?: run {
            logger.e("Error decoding token for the current user!")
            return null
        }
        // Rejects a token whose email differs from user.email, so the ID never comes from another
        // account's token.
        if (user.email != token.email) {
            logger.e("The email in the user object doesn't match the email in the token!")
            return null
        }
        // An absent or null "sub" claim becomes an empty string, which the blank check below
        // rejects.
        val b2cId = token.payloadClaims["sub"] as String? ?: ""
        if (b2cId.isBlank()) {
            logger.e("The B2C ID of the user is not available from their token!")
            return null
        }
        // Only a token-derived ID is saved in tokenStore, and it is saved before being returned.
        tokenStore.setUserTokenSeldevelId(b2cId)
        return b2cId
    }

    companion object {
        const val GENERATED_USER_ID_PREFIX = "GEN-"
        const val USER_PROPERTY_DEVICE_LANGUAGE = "deviceLanguage"
        const val USER_PROPERTY_DEVICE_COUNTRY = "deviceCountry"
    }
}
