package start.usecase

import login.entity.User
import login.identity.IdentityService
import login.identity.speechexecenterprise.SpeechExecEnterpriseSettings
import login.usecase.IdentifyUserForAnalytics
import login.usecase.ResetUserForAnalytics
import util.Success
import util.network.TokenStore

/**
 * Checks the authentication of a _WorkFlo_ user and, in addition,
 * whether the SpeechExec Enterprise access token can be used instead.
 */
class SpeechExecCheckUserAuthenticated(
    private val identityService: IdentityService,
    private val identifyUserForAnalytics: IdentifyUserForAnalytics,
    private val resetUserForAnalytics: ResetUserForAnalytics,
    private val speechExecEnterpriseSettings: SpeechExecEnterpriseSettings,
    private val tokenStore: TokenStore
) : CheckUserAuthenticated {

    /**
     * Checks whether the authentication of the given _WorkFlo_ user is available.
     *
     * @param user the _WorkFLo_ user.
     * @return the result of the authentication.<br>
     *   First value of the [Pair]: [true], when authentication via user account in _WorkFlo_ is available.<br>
     *   Second value of the [Pair]: [true], when the user is not authenticated, but a SpeechExec Enterprise
     *   API base URL and an access token for the user are available.
     */
    override suspend fun invoke(user: User): Pair<Boolean, Boolean> {
        // A failed check counts the same as a negative answer, so any non-Success result is
        // treated as not authenticated.
        val authenticationResult = identityService.checkAuthenticated(user.id)
        val authenticated = (authenticationResult is Success && authenticationResult.value)
        // Analytics identity always follows this result: it is attached to the user only when
        // authenticated and cleared otherwise.
        if (authenticated) {
            identifyUserForAnalytics(user)
        } else {
            resetUserForAnalytics()
        }

        // This is true only when the first value is false, so at most one of the pair is ever
        // true; an empty base URL or an empty stored token rules it out.
        val authenticatedViaWorkfloUser = !authenticated &&
            speechExecEnterpriseSettings.apiBaseUrl.isNotEmpty() &&
            tokenStore.getAccessToken(user.id).isNotEmpty()

        // A pair of false and false means neither way of authenticating is available.
        return Pair(authenticated, authenticatedViaWorkfloUser)
    }
}
