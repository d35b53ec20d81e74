/*
 * Logs out the current user: it ends the session with the identity service on this device only,
 * signs out of Azure B2C, deletes the stored user and resets the analytics identity.
 */
package login.usecase

import login.identity.AzureB2CAuthenticator
import login.identity.IdentityService
import login.repository.UserRepository

class DefaultLogOutUser(
    private val getCurrentUser: GetCurrentUser,
    private val identityService: IdentityService,
    private val userRepository: UserRepository,
    private val azureB2CAuthenticator: AzureB2CAuthenticator,
    private val resetUserForAnalytics: ResetUserForAnalytics
) : LogOutUser {

    override suspend operator fun invoke() {
        // With no current user, none of the calls below are made.
        val currentUser = getCurrentUser() ?: return

        identityService.logout(userAccountId = currentUser.id, fromAllDevices = false)
        azureB2CAuthenticator.signOut()

        userRepository.removeUser(id = currentUser.id)
        resetUserForAnalytics()
    }
}
