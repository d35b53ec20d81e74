/*
 * Asks the identity service for the accounts tied to an email and password, then turns the result
 * into a login outcome: success, no author role found, or one of three error kinds.
 */
package login.usecase

import login.entity.UserRole
import login.identity.IdentityService
import login.usecase.GetAuthorAccountsWithEmailAndPassword.Output
import util.Failure
import util.Success
import util.network.NetworkError
import util.network.ServerError

class DefaultGetAuthorAccountsWithEmailAndPassword(
    private val identityService: IdentityService
) : GetAuthorAccountsWithEmailAndPassword {

    override suspend operator fun invoke(email: String, password: String): Output =
        when (
            val accounts = identityService.getAccounts(email = email, password = password)
        ) {
            is Success ->
                if (accounts.value.any { user -> user.roles.contains(UserRole.AUTHOR) }) {
                    // Returns every fetched account, not only the authors, as long as at least one
                    // of them holds the author role.
                    Output.Success(accounts = accounts.value)
                } else {
                    Output.NoAuthorRoleFound
                }

            is Failure ->
                when (accounts.error) {
                    is ServerError -> Output.ServerError
                    is NetworkError -> Output.NetworkError
                    else -> Output.UnexpectedError
                }
        }
}
