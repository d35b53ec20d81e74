/*
 * Asks the identity service to turn multi-factor authentication on or off for a user, and reduces
 * the result to a success or an ApiError output.
 */
package login.usecase

import login.entity.User
import login.identity.IdentityService
import util.Failure
import util.Success

internal class DefaultUpdateMfaStatus(
    private val identityService: IdentityService
) : UpdateMfaStatus {

    /**
     * Any success value is dropped, and a failure keeps its error unchanged.
     */
    override suspend operator fun invoke(user: User, enableMfa: Boolean, identityProviderAccessToken: String): UpdateMfaStatus.Output =
        when (val result = identityService.updateMfaStatus(
            user = user,
            enableMfa = enableMfa,
            identityProviderAccessToken = identityProviderAccessToken
        )) {
            is Success -> UpdateMfaStatus.Output.Success
            is Failure -> UpdateMfaStatus.Output.ApiError(error = result.error)
        }
}
