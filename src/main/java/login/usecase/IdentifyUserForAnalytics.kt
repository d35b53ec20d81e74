/*
 * Declares a single suspend operation that takes a User and returns nothing.
 */
package login.usecase

import login.entity.User

fun interface IdentifyUserForAnalytics {

    suspend operator fun invoke(user: User)
}
