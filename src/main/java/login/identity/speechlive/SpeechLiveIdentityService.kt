/*
 * Talks to the identity server's REST API to sign users in, keep their tokens fresh, sign them out
 * and look up service endpoint URLs. Sign-in runs in two steps: getAccounts calls prelogin, with
 * email and password or with an identity provider token, and may store a temporary token. Then
 * login exchanges that temporary token for a per-account access and refresh token kept in
 * TokenStore. renewLogin and checkAuthenticated later use the refresh token to get a new access
 * token, and authHeaders turns the stored access token into a Bearer header. Every request runs
 * through safeCall, which turns thrown exceptions into ApiError values, and through apiUrl, which
 * builds the versioned URL and authorization header; endpoint URLs are cached in
 * EndpointConfigStore until logout clears them.
 */
package login.identity.speechlive

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import login.entity.ApiEndpoint
import login.entity.Service
import login.entity.User
import login.identity.IdentityService
import login.identity.speechlive.dto.EndpointConfigurationListResponseDto
import login.identity.speechlive.dto.EndpointConfigurationResponseDto
import login.identity.speechlive.dto.LoginRequest
import login.identity.speechlive.dto.LoginResponse
import login.identity.speechlive.dto.LogoutRequest
import login.identity.speechlive.dto.RenewServiceLoginRequest
import login.identity.speechlive.dto.RenewServiceLoginResponse
import login.identity.speechlive.dto.ServiceLoginRequest
import login.identity.speechlive.dto.ServiceLoginResponse
import login.identity.speechlive.dto.UpdateMfaStatusRequestDto
import login.identity.speechlive.dto.UpdateMfaStatusResponseDto
import login.identity.speechlive.dto.UserAccountDto
import util.Either
import util.Failure
import util.Success
import util.environment.AppInfo
import util.environment.EnvironmentInfo
import util.io.Base64Encoder
import util.io.Hasher
import util.log.Logger
import util.network.ApiError
import util.network.ApiServerEnvironment
import util.network.ClientError
import util.network.EndpointConfigStore
import util.network.NetworkConnectivityMonitor
import util.network.NetworkError
import util.network.ServerError
import util.network.TokenStore
import util.network.UnexpectedError
import util.network.jwt.JsonWebToken
import util.network.jwt.JwtDecoder

/**
 * Implementation of [IdentityService] using the REST APIs of the identity server
 */
internal class SpeechLiveIdentityService(
    private val httpClient: HttpClient,
    private val logger: Logger,
    private val tokenStore: TokenStore,
    private val appInfo: AppInfo,
    private val environmentInfo: EnvironmentInfo,
    private val apiVersion: Int,
    apiClientId: String,
    apiClientSecret: String,
    private val apiServerEnvironment: ApiServerEnvironment,
    private val networkConnectivityMonitor: NetworkConnectivityMonitor,
    sha256Hasher: Hasher,
    base64Encoder: Base64Encoder,
    private val jwtDecoder: JwtDecoder,
    private val endpointConfigStore: EndpointConfigStore
) : IdentityService {
    /**
     * API_VERSION_PLACEHOLDER marks where apiUrl inserts the version number into the base URL, so
     * one base string serves every API version.
     */
    companion object {
        const val API_VERSION_PLACEHOLDER = "%apiVersion%"

        /**
         * A system property that, when set, replaces the identity API base URL (it may contain
         * [API_VERSION_PLACEHOLDER]).
         */
        const val BASE_URL_PROPERTY = "speechlive.identity.url"
    }

    /**
     * Computed once from the client id and secret. Only the digest is kept as a field, since both
     * raw values are plain constructor parameters. It is sent under the Digest scheme by the
     * password prelogin and by renewLogin.
     */
    private val clientSecretDigest = generateClientSecretDigest(apiClientId, apiClientSecret, sha256Hasher, base64Encoder)
    /**
     * The system property, when set, wins over the environment choice. It is read only once, at
     * construction, so changing the property later has no effect on this instance.
     */
    private val apiBaseUrl: String = System.getProperty(BASE_URL_PROPERTY) ?: when (apiServerEnvironment) {
        ApiServerEnvironment.PRODUCTION -> "https://api.dictation-service.example/g/is/api/v$API_VERSION_PLACEHOLDER/auth"
        ApiServerEnvironment.TEST -> "https://api.test.dictation-service.example/g/is/api/v$API_VERSION_PLACEHOLDER/auth"
    }

    init {
        logger.i("API server environment: ${apiServerEnvironment}")
    }

    private fun generateClientSecretDigest(
        apiClientId: String,
        apiClientSecret: String,
        sha256Hasher: Hasher,
        base64Encoder: Base64Encoder
    ): String {
        // Hashes the id and secret joined by a colon, e.g. id abc and secret xyz are hashed as the
        // text abc:xyz.
        val digestHex = sha256Hasher.hashToHex("$apiClientId:$apiClientSecret")
        // The hex text of the hash is what gets Base64-encoded, not raw bytes; a null hash becomes
        // an empty string before encoding.
        return base64Encoder.encode(digestHex.orEmpty(), true)
    }

    private fun getClientName(): String {
        // trim removes the dangling space when either name is empty, e.g. app name Recorder with
        // an empty OS name gives Recorder.
        return "${appInfo.appName} ${environmentInfo.osName}".trim()
    }

    override suspend fun checkAuthenticated(userAccountId: String): Either<Boolean, ApiError> {
        // If we have no access/refresh token for this account the user is not authenticated
        if (tokenStore.getAccessToken(userAccountId).isEmpty()) {
            logger.i("User has no access token.")
            return Success(false)
        }

        // Both checks read per-account tokens only; the temporary token stored by prelogin plays
        // no part here.
        if (tokenStore.getRefreshToken(userAccountId).isEmpty()) {
            logger.i("User has no refresh token.")
            return Success(false)
        }

        // Renew the login with the stored tokens to check if they are still valid
        return renewLogin(userAccountId)
    }

    override suspend fun getAccounts(email: String, password: String): Either<List<User>, ApiError> {
        // The password prelogin authenticates the client with the secret digest under the Digest
        // scheme and sends the user's credentials and client name in the JSON body.
        val response: Either<LoginResponse, ApiError> = safeCall("prelogin") {
            httpClient.post {
                apiUrl(
                    path = "prelogin",
                    token = clientSecretDigest,
                    tokenTypeName = "Digest"
                )
                json()
                setBody(
                    LoginRequest(
                        email = email,
                        password = password,
                        client = getClientName()
                    )
                )
            }.body()
        }

        // The email passed in is copied into each returned User, since the server's account
        // entries are mapped with it.
        return handleLoginResponse(response, email)
    }

    override suspend fun getAccounts(identityProviderAccessToken: String): Either<List<User>, ApiError> {
        // The identity provider token is decoded locally only to read its email. No request is
        // made if it cannot be decoded or carries no email.
        val jwtEither = decodeJwt(identityProviderAccessToken)
        if (jwtEither is Failure) {
            return Failure(jwtEither.error)
        }

        @Suppress("UNCHECKED_CAST")
        val email = (jwtEither as Success<JsonWebToken>).value.email
        if (email == null) {
            logger.e("Could not retrieve email from JWT!")
            return Failure(UnexpectedError(IllegalArgumentException("Could not retrieve email from JWT!")))
        }

        // This prelogin variant always uses API version 2, whatever version the service was built
        // with. It sends the identity provider token as a Bearer token and has no request body.
        val response: Either<LoginResponse, ApiError> = safeCall("prelogin") {
            httpClient.post {
                apiUrl(
                    path = "prelogin",
                    apiVersion = 2,
                    token = identityProviderAccessToken,
                )
                json()
            }.body<LoginResponse>()
        }

        return handleLoginResponse(response, email)
    }

    /**
     * Shared by both getAccounts overloads: it stores any temporary token that login will need
     * later and maps the account list to users.
     */
    private fun handleLoginResponse(
        response: Either<LoginResponse, ApiError>,
        email: String
    ): Either<List<User>, ApiError> {
        when (response) {
            is Success -> {
                val loginResponse = response.value
                val jwtString = loginResponse.jwt ?: ""

                // If we get a temporary access token store it for future calls,
                // otherwise keep the old token (if any)
                if (jwtString.isNotBlank()) {
                    val jwtEither = decodeJwt(jwtString)
                    if (jwtEither is Failure) {
                        return Failure(jwtEither.error)
                    }

                    tokenStore.setTemporaryToken(jwtString)
                }

                // A missing account list yields an empty user list, not a failure.
                val accountsList = loginResponse.userAccounts ?: emptyList()
                val userList = accountsList.map { it.toUser(email) }
                return Success(userList)
            }
            is Failure -> return Failure(response.error)
        }
    }

    /**
     * Runs after the endpoint list is fetched. An empty list is a failure; otherwise all known
     * endpoints are cached first, then the requested one is looked up by its key.
     */
    private fun handleEndpointResponse(
        response: Either<List<EndpointConfigurationResponseDto>, ApiError>,
        endpointName: ApiEndpoint
    ): Either<String, ApiError> {
        val endpointConfigurationResponseDto: List<EndpointConfigurationResponseDto>
        when (response) {
            is Success -> {
                if (response.value.isEmpty()) {
                    return Failure(
                        UnexpectedError(
                            IllegalStateException("The requested endpoint configuration list is empty!")
                        )
                    )
                } else {
                    endpointConfigurationResponseDto = response.value
                }
            }
            is Failure -> return Failure(response.error)
        }
        // Caching happens before the lookup, so the other endpoints are still stored when the
        // requested name is absent from the response.
        storeEndpoints(endpointConfigurationResponseDto)
        val responseByEndpointName =
            endpointConfigurationResponseDto.firstOrNull { it.name == endpointName.key }
        return if (responseByEndpointName != null) {
            Success(responseByEndpointName.url)
        } else {
            val message =
                "The requested endpoint url for name configuration: $endpointName does not exists!"
            logger.w(message)
            Failure(UnexpectedError(IllegalStateException(message)))
        }
    }

    override suspend fun login(user: User): Either<Boolean, ApiError> {
        // The temporary token from an earlier getAccounts call is read before this account's
        // tokens are cleared. It then authenticates the request as a Bearer token; when it is
        // empty, apiUrl adds no header.
        val temporaryToken = tokenStore.getTemporaryToken()

        // All current access/refresh tokens should be deleted at the beginning of a login
        tokenStore.clearTokens(user.id)

        val response: Either<ServiceLoginResponse, ApiError> = safeCall("login") {
            httpClient.post {
                apiUrl(
                    path = "login",
                    token = temporaryToken,
                )
                json()
                setBody(
                    ServiceLoginRequest(
                        region = user.region,
                        userAccountId = user.id,
                        subscriptionId = user.subscriptionId,
                        client = getClientName()
                    )
                )
            }.body<ServiceLoginResponse>()
        }

        when (response) {
            is Success -> {
                var jwt = response.value.jwt ?: ""
                // The access and refresh tokens are stored only if the returned jwt decodes. A
                // null jwt is passed to decodeJwt as empty text, and a missing refresh token is
                // stored as an empty string.
                when (val jwtEither = decodeJwt(jwt)) {
                    is Success -> {
                        tokenStore.setAccessToken(user.id, jwt)
                        tokenStore.setRefreshToken(user.id, response.value.refreshToken ?: "")
                        return Success(true)
                    }
                    is Failure -> return Failure(jwtEither.error)
                }
            }
            is Failure -> return Failure(response.error)
        }
    }

    override suspend fun getEndpointConfiguration(
        userAccountId: String,
        endpointName: ApiEndpoint
    ): Either<String, ApiError> {
        // Only the three endpoints that storeEndpoints caches are looked up here; any other name
        // is logged and always goes to the server.
        var cachedEndpoint = ""
        when (endpointName) {
            ApiEndpoint.DICTATION_API -> cachedEndpoint = endpointConfigStore.getDictationApiEndpoint()
            ApiEndpoint.STT_REST_API -> cachedEndpoint = endpointConfigStore.getSttApiEndpoint()
            ApiEndpoint.STT_STREAMING_RECOGNITION -> cachedEndpoint = endpointConfigStore.getIngestorApiEndpoint()
            else -> logger.w("Unhandled endpoint name: $endpointName")
        }
        // A cached URL skips the request entirely, so it stays in use until logout clears the
        // store.
        if (cachedEndpoint.isNotEmpty()) {
            return Success(cachedEndpoint)
        }

        val response: Either<List<EndpointConfigurationResponseDto>, ApiError> = safeCall("endpointConfigurations") {
            // The access token is read inside the call. The URL list comes from the endpoints
            // field of the wrapper DTO.
            val accessToken = tokenStore.getAccessToken(userAccountId)
            httpClient.get {
                apiUrl(path = "endpointConfigurations", token = accessToken)
                json()
            }.body<EndpointConfigurationListResponseDto>().endpoints
        }

        return handleEndpointResponse(response, endpointName)
    }

    override suspend fun renewLogin(userId: String): Either<Boolean, ApiError> {
        // The refresh token travels in the body, while the client itself is authenticated by the
        // secret digest rather than by the current access token.
        val refreshToken = tokenStore.getRefreshToken(userId)

        val response: Either<RenewServiceLoginResponse, ApiError> = safeCall("renewLogin") {
            httpClient.post {
                apiUrl(
                    path = "renewLogin",
                    token = clientSecretDigest,
                    tokenTypeName = "Digest",
                )
                json()
                setBody(
                    RenewServiceLoginRequest(
                        refreshToken = refreshToken
                    )
                )
            }.body<RenewServiceLoginResponse>()
        }

        when (response) {
            is Success -> {
                val jwtEither = decodeJwt(response.value.jwt)
                when (jwtEither) {
                    is Success -> {
                        // Only the access token is replaced; the stored refresh token stays as it
                        // was.
                        tokenStore.setAccessToken(userId, response.value.jwt)
                        // Only the access token is renewed
                        return Success(true)
                    }
                    is Failure -> return Failure(jwtEither.error)
                }
            }
            is Failure -> return Failure(response.error)
        }
    }

    override suspend fun updateMfaStatus(
        user: User,
        enableMfa: Boolean,
        identityProviderAccessToken: String
    ): Either<Unit, ApiError> {
        // The server's answer is only logged. The lambda's last expression is the logging call, so
        // a successful request yields Success(Unit). The identity provider token is sent as a
        // Bearer token, and the user argument does not enter the request.
        return safeCall("microsoftGraph/updateClientMfaStatus") {
            val response = httpClient.post {
                apiUrl(
                    path = "microsoftGraph/updateClientMfaStatus",
                    token = identityProviderAccessToken,
                )
                json()
                setBody(
                    UpdateMfaStatusRequestDto(
                        enableMfa = enableMfa
                    )
                )
            }.body<UpdateMfaStatusResponseDto>()
            logger.i("Update MFA response: $response")
        }
    }

    override suspend fun logout(userAccountId: String, fromAllDevices: Boolean): Either<Boolean, ApiError> {
        // Both tokens are read before the store is cleared, so they can still be sent to the
        // server.
        val accessToken = tokenStore.getAccessToken(userAccountId)
        val refreshToken = tokenStore.getRefreshToken(userAccountId)

        // All current access/refresh tokens should be deleted at the beginning of a logout
        tokenStore.clearTokens(userAccountId)
        // Local tokens and cached endpoints are removed before the request, so they are gone even
        // when the server call fails or throws.
        endpointConfigStore.clearEndpointsConfiguration()

        return safeCall("logout") {
            val response = httpClient.post {
                apiUrl(
                    path = "logout",
                    token = accessToken,
                )
                json()
                setBody(
                    LogoutRequest(
                        refreshToken = refreshToken
                    )
                )

                // fromAllDevices goes in the query string, e.g. fromAllDevices=true, not in the
                // JSON body.
                parameter("fromAllDevices", fromAllDevices)
            }.body<HttpResponse>()
            // The result is true for any 2xx status and false otherwise. Failures that throw come
            // back as a Failure through safeCall.
            return@safeCall response.status.isSuccess()
        }
    }

    override suspend fun authHeaders(userId: String): Map<String, String> {
        // A blank token gives an empty map, so callers add no Authorization header; token abc
        // gives Authorization: Bearer abc.
        val accessToken = tokenStore.getAccessToken(userId)
        return when  {
            accessToken.isBlank() -> emptyMap()
            else -> mapOf(HttpHeaders.Authorization to "Bearer $accessToken")
        }
    }

    // Just some helper functions for convenience...
    private fun decodeJwt(jwtString: String): Either<JsonWebToken, UnexpectedError> {
        // A null result from the decoder becomes an UnexpectedError, so callers can return it
        // directly as their ApiError.
        val jwt = jwtDecoder.decode(jwtString)
        return if (jwt == null) {
            logger.e("Invalid JWT could not be decoded from string!")
            Failure(UnexpectedError(IllegalArgumentException("Invalid JWT could not be decoded from string!")))
        } else {
            Success(jwt)
        }
    }

    /**
     * Helper function to wrap a call in try & catch to return an Either for success and
     * errors in an abstract way.
     */
    private suspend inline fun <T> safeCall(
        callName: String,
        call: (callName: String) -> T
    ): Either<T, ApiError> {
        // Because the function is inline, the lambda may call suspending HTTP functions. A
        // return@safeCall inside the lambda supplies the value that is wrapped in Success.
        return try {
            val result = call(callName)
            logger.i("API call '$callName' successful!")
            Success(result)
        } catch (ex: Throwable) {
            logger.e("API call '$callName' failed!", ex.message)
            return Failure(ex.toApiError())
        }
    }

    /**
     * HTTP status exceptions keep their status code, e.g. a 404 becomes ClientError with 404 and a
     * 503 becomes ServerError with 503. Ktor throws these only when the client validates response
     * statuses.
     */
    private suspend fun Throwable.toApiError(): ApiError {
        return when (this) {
            is ClientRequestException -> {
                ClientError(this.response.status.value, message = this.message, cause = this)
            }
            is ServerResponseException -> {
                ServerError(this.response.status.value, message = this.message, cause = this)
            }
            else -> {
                // Assume a network error when there's no connection available
                if (networkConnectivityMonitor.getConnectionType() == NetworkConnectivityMonitor.ConnectionType.NONE) {
                    NetworkError()
                } else {
                    UnexpectedError(this)
                }
            }
        }
    }

    // Sets the JSON content type
    private fun HttpRequestBuilder.json() {
        contentType(ContentType.Application.Json)
    }

    // Sets the API url and the authorization header (if a token is given)
    private fun HttpRequestBuilder.apiUrl(
        // The api path (excluding api version)
        path: String,
        apiVersion: Int = this@SpeechLiveIdentityService.apiVersion,
        // The access token for authentication (if any)
        token: String = "",
        tokenTypeName: String = "Bearer"
    ) {
        // An empty token means no Authorization header at all. tokenTypeName selects the scheme:
        // Digest for the secret digest, Bearer by default.
        if (token.isNotEmpty()) {
            header(HttpHeaders.Authorization, "$tokenTypeName $token")
        }

        // Every placeholder in the base URL is replaced by the version, then the path is appended
        // after a slash. For example, version 2 and path prelogin give the base with v2, followed
        // by /prelogin.
        this.url(apiBaseUrl.replace(API_VERSION_PLACEHOLDER, apiVersion.toString()) + "/$path")
    }

    /**
     * Null optional fields become empty strings or an empty role list. The email comes from the
     * caller, and serviceId is always the SPEECHLIVE service id.
     */
    private fun UserAccountDto.toUser(email: String): User {
        return User(
            email = email,
            id = this.id,
            region = this.region ?: "",
            roleIds = this.roles ?: emptyList(),
            subscriptionId = this.subscriptionId,
            subscriptionState = this.subscriptionState ?: "",
            name = this.name ?: "",
            subscriptionPackageId = this.subscriptionPackage ?: "",
            isTrial = this.isTrial,
            subscriptionName = this.subscriptionName,
            isMfaRequirementSatisfied = this.isMfaRequirementSatisfied,
            serviceId = Service.SPEECHLIVE.id
        )
    }

    // Store endpoints for future calls
    private fun storeEndpoints(endpointConfigurationResponseDto: List<EndpointConfigurationResponseDto>) {
        // Names other than the three known keys are ignored, and a later entry with the same name
        // overwrites an earlier one.
        endpointConfigurationResponseDto.forEach { endpoint ->
            when (endpoint.name) {
                ApiEndpoint.DICTATION_API.key -> {
                    endpointConfigStore.setDictationApiEndpoint(endpoint.url)
                }
                ApiEndpoint.STT_REST_API.key -> {
                    endpointConfigStore.setSttApiEndpoint(endpoint.url)
                }
                ApiEndpoint.STT_STREAMING_RECOGNITION.key -> {
                    endpointConfigStore.setIngestorApiEndpoint(endpoint.url)
                }
            }
        }
    }

}
