/*
 * Fetches the assignees an author may choose from a dictation admin endpoint and maps the returned
 * items to Assignee objects. The public call goes through safeCall, which logs the call, turns any
 * thrown exception into an ApiError, and retries once after renewing the login when the server
 * answers 401. apiUrl builds each request: it adds the identity service's auth headers, then
 * prefixes the path with the configured endpoint and a versioned api segment. Results come back as
 * Either, holding either the value or the error.
 */
package torleza.adminapi.speechlive

import torleza.adminapi.AdminApi
import torleza.adminapi.speechlive.dto.AssigneeDto
import torleza.entity.Assignee
import torleza.entity.AssigneeType
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import login.entity.ApiEndpoint
import login.identity.IdentityService
import util.Either
import util.Failure
import util.Success
import util.log.Logger
import util.network.ApiError
import util.network.ApiServerEnvironment
import util.network.ClientError
import util.network.NetworkConnectivityMonitor
import util.network.NetworkError
import util.network.ServerError
import util.network.UnexpectedError

class SpeechLiveAdminApi(
    private val httpClient: HttpClient,
    private val logger: Logger,
    apiServerEnvironment: ApiServerEnvironment,
    private val identityService: IdentityService,
    private val apiVersion: Int,
    private val networkConnectivityMonitor: NetworkConnectivityMonitor
) : AdminApi {
    private companion object {
        private const val API_VERSION_PLACEHOLDER = "%apiVersion%"

        /**
         * Strips the display suffix that matches the assignment type, so a TEAM item named "Sales
         * (Multiple team)" becomes "Sales". For any other type the name is left unchanged, and the
         * type is still resolved through AssigneeType.fromId.
         */
        private fun authorResponseToAuthor(item: AssigneeDto): Assignee {
            val assigneeName = when (item.assignmentType) {
                AssigneeType.TEAM.id -> item.name.replace(" (Multiple team)", "")
                AssigneeType.PRIVATE.id -> item.name.replace(" (Unassigned)", "")
                AssigneeType.SINGLE.id -> item.name.replace(" (Typist)", "")
                AssigneeType.DEFAULT.id -> item.name.replace(" (Default Team)", "")
                else -> item.name
            }
            return Assignee(
                uuid = item.id,
                name = assigneeName,
                type = AssigneeType.fromId(item.assignmentType)
            )
        }
    }

    init {
        logger.i("API server environment: $apiServerEnvironment")
    }

    override suspend fun getAvailableAssigneesForAuthor(userId: String): Either<List<Assignee>, ApiError> =
        safeCall(userId, "Assignment/GetAvailableAuthorsAssignments", false) { path ->
            httpClient.get {
                // Passes version 1 explicitly, which overrides the constructor's apiVersion for
                // this endpoint only.
                apiUrl(this, path, userId, 1)
            }.body<List<AssigneeDto>>().map { authorResponseToAuthor(it) }
        }

    /**
     * Wrapper function that handles a lot of the mundane stuff around executing API calls
     */
    private suspend fun <T> safeCall(
        userId: String,
        callName: String,
        isRetry: Boolean = false,
        call: suspend (String) -> T
    ): Either<T, ApiError> {
        logger.i("Making API call: '$callName'")
        try {
            // The call name is also the URL path that the lambda receives, so it must be a valid
            // relative path.
            val result = call(callName)
            logger.i("API call '$callName' successful: $result")
            return Success(result)
        } catch (e: Throwable) {
            // Log the error (if this is a ResponseException, also log
            // the content of the error response, which may or may not be
            // helpful for debugging.)
            logger.e("API call '$callName' failed!", e.message)
            // Reading the error body can itself throw. That case is caught separately so it cannot
            // replace the original error.
            try {
                if (e is ResponseException)
                    logger.e("Error response: ${e.response.bodyAsText()}")
            } catch (e: Throwable) {
                logger.e("Could not read error response!")
            }

            val apiError = toApiError(e)

            // Retry once for 401 responses if we can renew the login...
            if (apiError is ClientError && apiError.code == 401 && !isRetry) {
                if (identityService.renewLogin(userId) is Success) {
                    logger.i("Retrying $callName after renewing login...")
                    return safeCall(userId, callName, true, call)
                }
            }

            return Failure(apiError)
        }
    }

    /**
     * 4xx responses become ClientError and 5xx responses become ServerError. Any other throwable
     * becomes NetworkError when there is no connection, and UnexpectedError otherwise.
     */
    private suspend fun toApiError(t: Throwable): ApiError {
        return when (t) {
            is ClientRequestException ->
                ClientError(t.response.status.value, message = t.message, cause = t)

            is ServerResponseException ->
                ServerError(t.response.status.value, message = t.message, cause = t)

            else ->
                when (networkConnectivityMonitor.getConnectionType()) {
                    NetworkConnectivityMonitor.ConnectionType.NONE -> NetworkError()
                    else -> UnexpectedError(t)
                }
        }
    }

    private suspend fun apiUrl(
        builder: HttpRequestBuilder,
        path: String,
        userId: String,
        apiVersion: Int = this.apiVersion
    ) {
        // Headers are appended to the builder before the URL is set. Both steps depend on the same
        // userId.
        val headers = identityService.authHeaders(userId)
        headers.forEach {
            builder.headers.append(it.key, it.value)
        }

        // On failure the URL falls back to just the path
        val endpoint = when (val config = identityService.getEndpointConfiguration(userId, ApiEndpoint.DICTATION_API)) {
            is Success -> config.value + "/api/v$API_VERSION_PLACEHOLDER"
            is Failure -> {
                // The failure is only logged. The request is still sent, using the bare path.
                logger.e("Failed to receive endpoint configuration URL!", config.error.toString())
                ""
            }
        }.replace(API_VERSION_PLACEHOLDER, apiVersion.toString())

        // With endpoint base B and apiVersion 1, the result is
        // "B/api/v1/Assignment/GetAvailableAuthorsAssignments". With the empty fallback, it is
        // "/Assignment/GetAvailableAuthorsAssignments".
        builder.url("$endpoint/$path")
    }
}
