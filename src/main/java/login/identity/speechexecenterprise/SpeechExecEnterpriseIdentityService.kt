/*
 * Signs users in against a SpeechExec Enterprise server. It posts the email and password to the
 * app/token endpoint, then stores two things in the token store under the returned account id: the
 * access token, and the credentials joined by a separator. Later checks and renewals replay those
 * stored credentials through the same token request, so renewal is a fresh password login rather
 * than a token exchange. When the Azure app proxy is enabled in the settings, every request and
 * header map also carries the proxy's bearer token. Client exceptions are mapped to client,
 * server, network or unexpected errors, and operations the server lacks return a 501 server error.
 */
package login.identity.speechexecenterprise

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.Parameters

import kotlinx.serialization.json.Json

import login.entity.ApiEndpoint
import login.entity.Service
import login.entity.SubscriptionPackage
import login.entity.SubscriptionState
import login.entity.User
import login.entity.UserRole
import login.identity.AzureAppProxy
import login.identity.IdentityService
import login.identity.speechexecenterprise.dto.ErrorResponseDto
import login.identity.speechexecenterprise.dto.TokenResponseDto

import settings.entity.AppSettings

import util.Either
import util.Failure
import util.Success
import util.UuidFactory
import util.analytics.Analytics
import util.log.Logger
import util.network.ApiError
import util.network.ClientError
import util.network.NetworkConnectivityMonitor
import util.network.NetworkError
import util.network.ServerError
import util.network.TokenStore
import util.network.UnexpectedError

/**
 * Implementation of [IdentityService] for SpeechExec Enterprise REST API
 */
class SpeechExecEnterpriseIdentityService(
    private val httpClient: HttpClient,
    private val logger: Logger,
    private val tokenStore: TokenStore,
    private val networkConnectivityMonitor: NetworkConnectivityMonitor,
    private val speechExecEnterpriseSettings: SpeechExecEnterpriseSettings,
    private val azureAppProxy: AzureAppProxy,
    private val uuidFactory: UuidFactory,
    private val analytics: Analytics,
    private val appSettings: AppSettings
): IdentityService {

    /**
     * Returns false without any request when a required proxy token or the stored access token is
     * missing. Otherwise the answer is whatever renewLogin yields, so a positive result always
     * costs a fresh token request.
     */
    override suspend fun checkAuthenticated(userAccountId: String) : Either<Boolean, ApiError> {

        if (speechExecEnterpriseSettings.isAppProxyEnabled) {
            val proxyToken = getAzureAppProxyAccessToken()

            if (proxyToken.isNullOrEmpty()) {
                logger.i("User has no proxy token.")
                return Success(false)
            }
        }

        if (tokenStore.getAccessToken(userAccountId).isEmpty()) {
            logger.i("User has no access token.")
            return Success(false)
        }

        // Verify the stored credentials against the server
        return renewLogin(userAccountId)
    }

    override suspend fun getAccounts(
        email: String, password: String) : Either<List<User>, ApiError> {

        // The call name doubles as the URL path handed to apiCall, so this string is both the log
        // label and the endpoint.
        val tokenResult = safeCall("app/token") { path ->

            val cri: String = uuidFactory.newUuid4()
            // A new random UUID is sent as CRI with every token request, and the same value is
            // written to the log.
            logger.i("Request CRI: $cri")

            // Sent as a form body with grant_type password, and the response JSON is decoded into
            // TokenResponseDto.
            apiCall<TokenResponseDto>(
                method = HttpMethod.Post,
                path = path,
                data = Parameters.build {
                    append("CRI", cri)
                    append("grant_type", "password")
                    append("username", email)
                    append("password", password)
                }
            )
        }
        // Returned unchanged, so callers see the ApiError that safeCall mapped from the exception.
        if (tokenResult is Failure) {
            return tokenResult
        }
        // Guards the case where getOrNull yields null, mapping it to an UnexpectedError.
        val tokenResponse: TokenResponseDto = tokenResult.getOrNull() ?: return Failure(UnexpectedError())

        // This will require entry of access token to all subsequent requests
        val accessToken = tokenResponse.accessToken
        val userAccountId = tokenResponse.userAccountId
        // The token is keyed by the account id the server returns, not by the email, so all later
        // lookups must use that id.
        tokenStore.setAccessToken(userAccountId, accessToken)

        // This will allow us to request a new token with user/pwd if the required access token expires
        tokenStore.setRefreshToken(userAccountId, "$email$REFRESH_TOKEN_SEPARATOR$password")

        // Only the email, id, roles and name come from the server. Region, subscription id,
        // package and name are fixed defaults, the subscription is always active and MFA is always
        // treated as satisfied.
        val user = User(
            email = email,
            id = userAccountId,
            region = "",
            roleIds = rolesStringToRoleIds(tokenResponse.roles),
            subscriptionId = 0,
            subscriptionState = SubscriptionState.ACTIVE.id,
            name = tokenResponse.userName,
            subscriptionPackageId = SubscriptionPackage.UNKNOWN.id,
            isTrial = false,
            subscriptionName = "",
            isMfaRequirementSatisfied = true,
            serviceId = Service.SPEECHEXEC_ENTERPRISE.id)
        // Always exactly one account, which renewLogin relies on when it takes first().
        return Success(listOf(user))
    }

    override suspend fun getAccounts(identityProviderAccessToken: String):
            Either<List<User>, ApiError> {
        // We don't support this request
        return Failure(
            ServerError(
                code = HttpStatusCode.NotImplemented.value,
                message = "The SpeechExec Enterprise REST API does not support this request!"))
    }

    /**
     * Makes no request. Success only means an access token for user.id is already stored, as
     * getAccounts leaves it.
     */
    override suspend fun login(user: User) : Either<Boolean, ApiError> {

        // Check if token is in token store
        if (tokenStore.getAccessToken(user.id).isBlank()) {
            return Failure(UnexpectedError(
                IllegalStateException(
                    "Token not available in token store for user with id ${user.id}!")))
        }

        return Success(true)
    }

    override suspend fun renewLogin(userId: String): Either<Boolean, ApiError> {

        // Force renewal of the app proxy token
        getAzureAppProxyAccessToken(forceRefresh = true)

        // Re-issue a token using the saved username and password
        val refreshTokenComponents = tokenStore.getRefreshToken(userId).split(REFRESH_TOKEN_SEPARATOR)
        if (
            refreshTokenComponents.count() != 2 ||
            refreshTokenComponents[0].isBlank() ||
            refreshTokenComponents[1].isBlank()
            )
        {
            // Each exit records a non-interactive login in analytics, marked successful only when
            // the final login succeeds.
            analytics.speechExecEnterpriseLogin(
                apiUrl = speechExecEnterpriseSettings.apiBaseUrl,
                azureAppProxyUsed = speechExecEnterpriseSettings.isAppProxyEnabled,
                isInteractive = false,
                isSuccess = false)
            return Failure(
                UnexpectedError(
                    IllegalStateException("Username and password not found in token store")))
        }

        val email = refreshTokenComponents[0]
        val password = refreshTokenComponents[1]
        // Reissuing the token through getAccounts also overwrites the stored access and refresh
        // tokens for the returned account id.
        val accountsResult = getAccounts(email, password)
        if (accountsResult is Failure) {
            analytics.speechExecEnterpriseLogin(
                apiUrl = speechExecEnterpriseSettings.apiBaseUrl,
                azureAppProxyUsed = speechExecEnterpriseSettings.isAppProxyEnabled,
                isInteractive = false,
                isSuccess = false)
            return accountsResult
        }
        // The result cannot be a Failure here, and getAccounts always returns a single account, so
        // first() has an element to take.
        val accounts = (accountsResult as Success<List<User>>).value.first()
        val loginResult = login(accounts)
        val loginFailed = loginResult is Failure
        analytics.speechExecEnterpriseLogin(
            apiUrl = speechExecEnterpriseSettings.apiBaseUrl,
            azureAppProxyUsed = speechExecEnterpriseSettings.isAppProxyEnabled,
            isInteractive = false,
            isSuccess = !loginFailed)
        // On failure the login error itself is returned.
        return if (!loginFailed) Success(true) else loginResult
    }

    override suspend fun updateMfaStatus(
        user: User,
        enableMfa: Boolean,
        identityProviderAccessToken: String
    ): Either<Unit, ApiError> {

        // We don't support this request
        return Failure(
            ServerError(
                code = HttpStatusCode.NotImplemented.value,
                message = "The SpeechExec Enterprise REST API does not support this request!"))
    }

    /**
     * Only local state is cleared and no request reaches the server; fromAllDevices only triggers
     * a warning.
     */
    override suspend fun logout(userAccountId: String, fromAllDevices: Boolean): Either<Boolean, ApiError> {

        if (fromAllDevices) {
            logger.w("The SpeechExec Enterprise REST API does not support logging out from all devices!")
        }

        // Delete tokens
        tokenStore.clearTokens(userAccountId)

        // Reset the file name suffix
        appSettings.fileNameExistsSuffix = ""

        return Success(true)
    }

    /**
     * Builds headers for requests made elsewhere. The access token goes in the custom
     * x-sps-app-interface-authorization header, while the standard Authorization header carries
     * the proxy token. Either header is left out when its token is blank or unavailable.
     */
    override suspend fun authHeaders(userId: String): Map<String, String> {

        val headers: MutableMap<String, String> = mutableMapOf()

        val accessToken = tokenStore.getAccessToken(userId)
        if (accessToken.isNotBlank()) {
            headers["x-sps-app-interface-authorization"] = "Bearer $accessToken"
        }

        val appProxyToken = getAzureAppProxyAccessToken()
        if (!appProxyToken.isNullOrBlank()) {
            headers[HttpHeaders.Authorization] = "Bearer $appProxyToken"
        }

        return headers
    }

    /**
     * Runs the call with its name as the argument and wraps the outcome. Any Throwable is logged
     * and converted by toApiError, so callers get an Either instead of an exception.
     */
    @Suppress("TooGenericExceptionCaught")
    private suspend inline fun <T> safeCall(callName: String, call: (String) -> T): Either<T, ApiError> = try {
        val result = call(callName)
        logger.i("API call '$callName' successful!")
        Success(result)
    } catch (e: Throwable) {
        logger.e("API call '$callName' failed!", e.message)
        Failure(toApiError(e))
    }

    override suspend fun getEndpointConfiguration(
        userAccountId: String,
        endpointName: ApiEndpoint
    ): Either<String, ApiError> {

        // We don't support this request
        return Failure(
            ServerError(
                code = HttpStatusCode.NotImplemented.value,
                message = "The SpeechExec Enterprise REST API does not support this request!"))
    }

    /**
     * The reified type lets the response body be decoded into T. Parameters are sent as a
     * URL-encoded form body, and apiUrl fills in the URL and the proxy header.
     */
    private suspend inline fun <reified T: Any> apiCall(
        method: HttpMethod,
        path: String,
        data: Parameters,
    ) : T {
        val response = httpClient.request {
            this.method = method

            setBody(FormDataContent(data))

            apiUrl(this, path)
        }

        return response.body<T>()
    }

    /**
     * ClientRequestException and ServerResponseException carry the HTTP response. Its status
     * becomes the error code, and the parsed errorDescription becomes the error name, or an empty
     * string when parsing fails. Any other exception counts as a network error when the device
     * reports no connection, and as unexpected otherwise.
     */
    private suspend fun toApiError(e: Throwable): ApiError {

        // check for HTTP exceptions
        if (e is ClientRequestException) {
            val response = parseErrorResponse(e.response)
            return ClientError(
                code = e.response.status.value,
                errorName = response?.errorDescription ?: "",
                message = e.message,
                cause = e)
        }
        if (e is ServerResponseException) {
            val response = parseErrorResponse(e.response)
            return ServerError(
                code = e.response.status.value,
                errorName = response?.errorDescription ?: "",
                message = e.message,
                cause = e)
        }

        // if the phone is offline, a specific error should be emitted
        val connectionType = networkConnectivityMonitor.getConnectionType()
        if (connectionType == NetworkConnectivityMonitor.ConnectionType.NONE) {
            return NetworkError()
        }

        // all other errors are unexpected
        logger.i("unexpectederror: cause ${e.cause}")
        logger.i("unexpectederror: message ${e.message}")
        return UnexpectedError(e)
    }

    /**
     * Returns null whenever the proxy is disabled, so callers treat null as no proxy header;
     * forceRefresh is passed straight to the proxy.
     */
    private suspend fun getAzureAppProxyAccessToken(forceRefresh: Boolean = false) : String? {
        return if (speechExecEnterpriseSettings.isAppProxyEnabled) {
            azureAppProxy.getAccessToken(forceRefresh)
        } else {
            null
        }
    }

    /**
     * Yields null for a missing response or any body that cannot be read or decoded as
     * ErrorResponseDto. A decoding failure is only logged as a warning.
     */
    private suspend fun parseErrorResponse(response: HttpResponse?):
            ErrorResponseDto? {
        // exit if no response
        response ?: return null

        // try to parse the response as a ErrorResponseDto object
        try {
            val json = response.bodyAsText()
            return Json.decodeFromString<ErrorResponseDto>(json)
        } catch (e: Throwable) {
            logger.w("Failed to deserialize API error response body!", e.message)
        }

        // return null when parsing is unsuccessful
        return null
    }

    /**
     * The path is appended after a slash, so base "X" with path "app/token" gives "X/app/token".
     * The proxy Authorization header is added only when a non-blank proxy token exists.
     */
    private suspend fun apiUrl(builder: HttpRequestBuilder, path: String) {

        // Use API base URL with specific endpoint path
        builder.url("${speechExecEnterpriseSettings.apiBaseUrl}/${path}")

        // Use Azure app proxy token if available
        val appProxyToken = getAzureAppProxyAccessToken()
        if (!appProxyToken.isNullOrBlank()) {
            builder.headers.append(HttpHeaders.Authorization, "Bearer $appProxyToken")
        }
    }

    /**
     * For example, "Author, Typist" splits into "Author" and " Typist", which become "author" and
     * "typist" before lookup through UserRole.fromId, and the id of each resolved role is kept. An
     * empty string still yields one lookup with an empty id.
     */
    private fun rolesStringToRoleIds(rolesString: String) : List<String> {

        return rolesString.split(",").map {
            UserRole.fromId(it.lowercase().trim()).id
        }
    }

    companion object {
        /**
         * Joins email and password into the single stored refresh-token string, and renewLogin
         * splits on exactly this value.
         */
        const val REFRESH_TOKEN_SEPARATOR = "***REFRESH_TOKEN_SEPARATOR***"
    }
}
