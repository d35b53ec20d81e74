package login.usecase

import login.entity.User

fun interface IdentifyUserForAnalytics {

    /**
     * The user may be null; what happens then is left to the implementation.
     */
    suspend operator fun invoke(user: User?)
}
