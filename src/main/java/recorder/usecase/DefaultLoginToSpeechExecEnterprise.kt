/*
 * Logs a user in against an enterprise dictation server and makes them the app's current user. It
 * first stores the connection settings, then fetches the accounts for the given credentials, picks
 * an author account and logs that account in. Every failure path clears the stored settings, so no
 * half-configured connection is left behind. API errors are logged and mapped to the typed outputs
 * of LoginToSpeechExecEnterprise.
 */
package recorder.usecase

import kotlin.text.removeSuffix
import login.entity.User
import login.entity.UserRole
import login.identity.IdentityService
import login.identity.speechexecenterprise.SpeechExecEnterpriseSettings
import login.repository.UserRepository
import util.log.Logger
import util.network.ApiError
import util.network.ClientError
import util.network.NetworkError
import util.network.ServerError
import util.network.UnexpectedError

class DefaultLoginToSpeechExecEnterprise(
    private val identityService: IdentityService,
    private val speechExecEnterpriseSettings: SpeechExecEnterpriseSettings,
    private val userRepository: UserRepository,
    private val logger: Logger,
) : LoginToSpeechExecEnterprise {
    /**
     * Error names that the server reports inside a ClientError; outputForApiError compares them by
     * exact string.
     */
    enum class LoginErrors(val errorName: String) {
        WRONG_CREDENTIALS("Wrong_username_or_password"),
        NO_USER_FOUND("Enterprise_user_not_found"),
        LICENSE_NOT_AVAILABLE("License_not_available"),
    }

    override suspend operator fun invoke(
        username: String,
        password: String,
        url: String,
        appProxyAuthorityUrl: String,
        appProxyClientId: String,
        appProxyRedirectUrl: String,
    ): LoginToSpeechExecEnterprise.Output {
        speechExecEnterpriseSettings.apiBaseUrl = url.removeSuffix("/") // ensure that url does not end with /
        speechExecEnterpriseSettings.appProxyAuthorityUrl = appProxyAuthorityUrl.orEmpty()
        speechExecEnterpriseSettings.appProxyClientId = appProxyClientId.orEmpty()
        speechExecEnterpriseSettings.appProxyRedirectUrl = appProxyRedirectUrl.orEmpty()
        speechExecEnterpriseSettings.username = username

        // The result carries either accounts or an error; any non-null error ends the login here.
        val (accounts, getAccountsError) = identityService.getAccounts(username, password)
        if (getAccountsError != null) {
            speechExecEnterpriseSettings.clear()
            return outputForApiError(getAccountsError)
        }

        // When no error was returned, the accounts are taken to be present. find returns the first
        // account with the AUTHOR role, so if several accounts are authors, the earliest in the
        // list is used.
        val userToLogIn = accounts!!.find { it.roles.contains(UserRole.AUTHOR) }
        if (userToLogIn == null) {
            speechExecEnterpriseSettings.clear()
            return LoginToSpeechExecEnterprise.Output.NoAuthorRoleFound
        }

        // Only the error part of the login result is used; the returned value is discarded.
        val (_, loginError) = identityService.login(userToLogIn)
        if (loginError != null) {
            speechExecEnterpriseSettings.clear()
            return outputForApiError(loginError)
        }

        // The current user is set only after both calls have succeeded.
        userRepository.setCurrentUser(userToLogIn)
        return LoginToSpeechExecEnterprise.Output.Success(userToLogIn)
    }

    /**
     * Every error is logged before it is mapped. A ClientError whose name matches none of
     * LoginErrors, such as "Account_locked", becomes UnexpectedError.
     */
    private fun outputForApiError(apiError: ApiError): LoginToSpeechExecEnterprise.Output {
        logger.e("Error while logging in to speech exec enterprise: $apiError")
        return when (apiError) {
            is ServerError -> LoginToSpeechExecEnterprise.Output.ServerError
            is NetworkError -> LoginToSpeechExecEnterprise.Output.NetworkError
            is ClientError -> when (apiError.errorName) {
                LoginErrors.WRONG_CREDENTIALS.errorName -> LoginToSpeechExecEnterprise.Output.WrongCredentials
                LoginErrors.NO_USER_FOUND.errorName -> LoginToSpeechExecEnterprise.Output.NoUserFound
                LoginErrors.LICENSE_NOT_AVAILABLE.errorName -> LoginToSpeechExecEnterprise.Output.LicenseNotAvailable
                else -> LoginToSpeechExecEnterprise.Output.UnexpectedError
            }

            is UnexpectedError -> LoginToSpeechExecEnterprise.Output.UnexpectedError
        }
    }
}
