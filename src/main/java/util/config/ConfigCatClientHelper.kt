/*
 * Declares the current user's email, existence flag, country, IDs and custom data, plus a setter.
 */
package util.config

import login.usecase.GetCurrentUser

interface ConfigCatClientHelper {
    val userEmail: String?
    val isUserExists: Boolean
    val country: String?
    val userSeldeVelId: String?
    fun customUserData(): Map<String, String>
    fun setCurrentUser(currentUser: GetCurrentUser?)
}
