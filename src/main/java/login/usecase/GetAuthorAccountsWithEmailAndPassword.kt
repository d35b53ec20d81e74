/*
 * Declares the email-and-password account lookup as a single suspend function whose outcomes form
 * a closed set.
 */
package login.usecase

import login.entity.User

fun interface GetAuthorAccountsWithEmailAndPassword {

    suspend operator fun invoke(email: String, password: String): Output

    sealed class Output {

        data class Success(val accounts: List<User>) : Output()
        object NoAuthorRoleFound : Output()
        object ServerError : Output()
        object NetworkError : Output()
        object UnexpectedError : Output()
    }
}
