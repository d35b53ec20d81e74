/*
 * Contract for signing in to an enterprise server with credentials, a server url and app proxy
 * settings.
 */
package recorder.usecase

import login.entity.User

interface LoginToSpeechExecEnterprise {
    /**
     * Only Success carries data, the signed-in user. Every other outcome is a stateless object, so
     * callers can match every case with a when expression.
     */
    sealed class Output {
        object LicenseNotAvailable : Output()
        object NetworkError : Output()
        object NoAuthorRoleFound : Output()
        object NoUserFound : Output()
        object ServerError : Output()
        data class Success(val user: User) : Output()
        object UnexpectedError : Output()
        object WrongCredentials : Output()
    }

    suspend operator fun invoke(
        username: String,
        password: String,
        url: String,
        appProxyAuthorityUrl: String,
        appProxyClientId: String,
        appProxyRedirectUrl: String,
    ): Output
}
