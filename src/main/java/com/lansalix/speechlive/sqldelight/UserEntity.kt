/*
 * Holds one user row as a data class, so equality, hashCode and copy all come from its thirteen
 * properties; toString prints each property on its own line.
 */
package com.lansalix.speechlive.sqldelight

/**
 * Flags such as isTrial, isCurrent and isMfaRequirementSatisfied are typed Long, not Boolean, so
 * callers must compare numbers.
 */
data class UserEntity(
    val id: String,
    val email: String,
    val region: String,
    val roleIds: String,
    val subscriptionId: Long,
    val subscriptionState: String,
    val name: String,
    val subscriptionPackageId: String,
    val isTrial: Long,
    val isCurrent: Long,
    val subscriptionName: String,
    val isMfaRequirementSatisfied: Long,
    val serviceId: String
) {
    /**
     * trimMargin drops the blank first and last lines and everything up to each leading pipe, so
     * output starts at "UserEntity [" with fields indented two spaces.
     */
    override fun toString(): String =
        """
        |UserEntity [
        |  id: $id
        |  email: $email
        |  region: $region
        |  roleIds: $roleIds
        |  subscriptionId: $subscriptionId
        |  subscriptionState: $subscriptionState
        |  name: $name
        |  subscriptionPackageId: $subscriptionPackageId
        |  isTrial: $isTrial
        |  isCurrent: $isCurrent
        |  subscriptionName: $subscriptionName
        |  isMfaRequirementSatisfied: $isMfaRequirementSatisfied
        |  serviceId: $serviceId
        |]
        """.trimMargin()
}
