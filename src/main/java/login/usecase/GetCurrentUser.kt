/*
 * Declares a suspend lookup of the current user, which returns null when there is none.
 */
package login.usecase

import login.entity.User

fun interface GetCurrentUser {

    suspend operator fun invoke(): User?
}
