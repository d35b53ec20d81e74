package login.identity.speechlive.dto

import kotlinx.serialization.Serializable

/**
 * One account of the signing-in user as the identity server lists it; the optional fields may be
 * missing from the JSON.
 */
@Serializable
data class UserAccountDto(
    val id: String,
    val region: String? = null,
    val roles: List<String>? = null,
    val subscriptionId: Int,
    val subscriptionState: String? = null,
    val name: String? = null,
    val subscriptionPackage: String? = null,
    val isTrial: Boolean,
    val subscriptionName: String,
    val isMfaRequirementSatisfied: Boolean,
)
