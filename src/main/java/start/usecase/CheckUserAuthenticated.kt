/*
 * Contract for a suspending check on a User that yields a pair of Boolean results.
 */
package start.usecase

import login.entity.User

interface CheckUserAuthenticated {

    suspend operator fun invoke(user: User): Pair<Boolean, Boolean>
}
