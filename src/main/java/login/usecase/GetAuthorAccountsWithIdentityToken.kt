/*
 * Declares the access-token account lookup as a single suspend function, with an Output that
 * matches the email-and-password variant case for case.
 */
package login.usecase

import login.entity.User

fun interface GetAuthorAccountsWithIdentityToken {

    suspend operator fun invoke(identityProviderAccessToken: String): Output

    sealed class Output {

        data class Success(val accounts: List<User>) : Output()
        object NoAuthorRoleFound : Output()
        object ServerError : Output()
        object NetworkError : Output()
        object UnexpectedError : Output()
    }
}
