/*
 * Login contract that takes a User and returns Success with that user or one of four error
 * outputs.
 */
package login.usecase

import login.entity.User

interface LogInUserWithAccount {
    suspend operator fun invoke(account: User): Output

    sealed class Output {
        object ServerError : Output()
        object NetworkError : Output()
        object FileSystemError : Output()
        object UnexpectedError : Output()
        data class Success(val user: User) : Output()
    }
}
