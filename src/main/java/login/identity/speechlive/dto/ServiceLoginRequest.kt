/*
 * Serializable holder of region, user account, subscription number and client values.
 */
package login.identity.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class ServiceLoginRequest(
    val region: String,
    val userAccountId: String,
    val subscriptionId: Int,
    val client: String
)
