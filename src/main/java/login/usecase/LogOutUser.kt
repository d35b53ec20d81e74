/*
 * Contract for logging out the current user, with no input or result.
 */
package login.usecase

interface LogOutUser {
    suspend operator fun invoke()
}
