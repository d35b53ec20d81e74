/*
 * Logs out the current user: ends its identity session on this device only, signs out from the app
 * proxy, then removes the stored user record.
 */
package login.usecase

import login.identity.AzureAppProxy
import login.identity.IdentityService
import login.repository.UserRepository

class SpeechExecEnterpriseLogOutUser(
    private val getCurrentUser: GetCurrentUser,
    private val identityService: IdentityService,
    private val userRepository: UserRepository,
    private val azureAppProxy: AzureAppProxy
) : LogOutUser {

    override suspend operator fun invoke() {
        // Without a current user, no logout step is called.
        val currentUser = getCurrentUser() ?: return
        identityService.logout(currentUser.id, fromAllDevices = false)
        azureAppProxy.signOutFromProxy()
        userRepository.removeUser(currentUser.id)
    }
}
