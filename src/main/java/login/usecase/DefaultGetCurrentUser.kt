/*
 * Reads the current user from the repository and logs whether one is set, returning the value
 * unchanged, null included.
 */
package login.usecase

import login.entity.User
import login.repository.UserRepository
import util.log.Logger

class DefaultGetCurrentUser(
    private val userRepository: UserRepository,
    private val logger: Logger
) : GetCurrentUser {

    override suspend operator fun invoke(): User? =
        userRepository.getCurrentUser().also { user ->
            if (user == null) {
                logger.i("No current user set")
            } else {
                logger.i("Current user: $user")
            }
        }
}
