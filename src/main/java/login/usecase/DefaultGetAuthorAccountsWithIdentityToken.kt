/*
 * Fetches the accounts for an identity-provider access token and keeps only those with the author
 * role. It maps the result, or any API error, to an Output and logs both the empty and the found
 * cases.
 */
package login.usecase

import login.entity.UserRole
import login.identity.IdentityService
import login.usecase.GetAuthorAccountsWithIdentityToken.Output
import util.log.Logger
import util.network.ApiError
import util.network.NetworkError
import util.network.ServerError

class DefaultGetAuthorAccountsWithIdentityToken(
    private val identityService: IdentityService,
    private val logger: Logger
) : GetAuthorAccountsWithIdentityToken {

    override suspend operator fun invoke(identityProviderAccessToken: String) : Output {
        val (accounts, error) = identityService.getAccounts(identityProviderAccessToken = identityProviderAccessToken)

        // A non-null error takes priority even if accounts were also returned.
        if (error != null) {
            return outputForApiError(error)
        }

        // Null accounts count as empty, so they end in NoAuthorRoleFound. For example, three
        // accounts with one author yield a one-item list.
        val authorAccounts = accounts.orEmpty().filter { user -> user.roles.contains(UserRole.AUTHOR) }

        if (authorAccounts.isEmpty()) {
            logger.e("No author accounts found for given identity token!")
            return Output.NoAuthorRoleFound
        }

        logger.i("Found author accounts: $authorAccounts")

        return Output.Success(accounts = authorAccounts)
    }

    private fun outputForApiError(apiError: ApiError) : Output = when (apiError) {
        is ServerError -> Output.ServerError
        is NetworkError -> Output.NetworkError
        else -> Output.UnexpectedError
    }
}
