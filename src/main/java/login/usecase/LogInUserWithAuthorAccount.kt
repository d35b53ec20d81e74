/*
 * Logs in an account that holds the author role. It authenticates through identityService, stores
 * the account as the current user, makes sure its directory exists, then identifies it for
 * analytics. A failing step returns its own Output and skips the steps after it.
 */
package login.usecase

import login.entity.User
import login.entity.UserRole
import login.identity.IdentityService
import login.repository.UserFilesRepository
import login.repository.UserRepository
import login.usecase.LogInUserWithAccount.Output

import util.log.Logger
import util.network.ApiError
import util.network.NetworkError
import util.network.ServerError

class LogInUserWithAuthorAccount(
    private val identityService: IdentityService,
    private val userRepository: UserRepository,
    private val userFilesRepository: UserFilesRepository,
    private val logger: Logger,
    private val identifyUserForAnalytics: IdentifyUserForAnalytics
) : LogInUserWithAccount {

    override suspend operator fun invoke(account: User): Output {
        if (!account.roles.contains(UserRole.AUTHOR)) {
            logger.e("Attempting to log in as $account which is not an author!")
            return Output.UnexpectedError
        }
        // A non-null second component of the login result is an API error, so the method returns
        // before the user is stored.
        identityService.login(account).component2()?.let { apiError ->
            return outputForApiError(apiError)
        }
        userRepository.setCurrentUser(account)
        userFilesRepository.getUserDirectory(account.id).apply {
            // When FileSystemError is returned here, the user is already set as current; an
            // existing directory or a successful create lets login continue.
            if (!exists && !create()) return Output.FileSystemError
        }
        identifyUserForAnalytics(account)
        return Output.Success(account)
    }

    private fun outputForApiError(apiError: ApiError) = when (apiError) {
        is ServerError -> Output.ServerError
        is NetworkError -> Output.NetworkError
        else -> Output.UnexpectedError
    }
}
