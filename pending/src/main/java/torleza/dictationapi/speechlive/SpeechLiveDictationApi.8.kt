package torleza.dictationapi.speechlive

import torleza.dictationapi.DictationApi
import torleza.dictationapi.speechlive.dto.SetPreferredTypistTeamRequestDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentLength
import io.ktor.http.contentType
import login.identity.IdentityService
import util.Either
import util.Failure
import util.Success
import util.io.File
import util.log.Logger
import util.network.ClientError
import util.network.NetworkConnectivityMonitor
import util.network.NetworkError
import util.network.ServerError
import util.network.UnexpectedError
import util.network.ApiError
import util.runBlocking

@Suppress("ImplicitNullableNothingType")
@OptIn(kotlin.io.encoding.ExperimentalEncodingApi::class)
internal class SpeechLiveDictationApi(
    @PublishedApi
    internal val httpClient: HttpClient,
    @PublishedApi
    internal val logger: Logger,
    private val identityService: IdentityService,
    private val networkConnectivityMonitor: NetworkConnectivityMonitor,
) : DictationApi {

    override suspend fun setPreferredAlternativeTypist(
        userId: String,
        typistId: String,
        isAlternative: Boolean
    ): Either<Unit, ApiError> = safeCall(userId, "settings/preferredAlternateTypistTeam") {
        // The 1 passed to apiUrl is applied the same way for both endpoints in this class.
        val response = httpClient.patch { apiUrl(it, userId, 1); json()
            val dto = SetPreferredTypistTeamRequestDto(
                typistId,
                isAlternative,
            )
            setBody(dto)
        }

        // The response body is read but its content is not used
        response.body<String>()
        Unit
    }

    override suspend fun triggerAutoAssignmentAction(
        userId: String,
        dictationId: String
    ): Either<Unit, ApiError> = safeCall(userId, "dictations/actions/reroute/$dictationId") {
        val response = httpClient.post { apiUrl(it, userId, 1); json() }

        // The response body is read but its content is not used
        response.body<String>()
        Unit
    }

    /**
     * Returns true iff the download succeeded.
     */
    private suspend fun downloadFile(
        statement: HttpStatement,
        destinationFile: File,
        onProgress: (current: Long, total: Long) -> Unit,
    ): Boolean = runBlocking {
        try {
            // Returning true inside execute means true is reported only after the whole body has
            // been written and the sink closed by use.
            statement.execute { response ->
                val source = response.bodyAsChannel()
                destinationFile.sink().use { output ->
                    val bufferSize = DEFAULT_BUFFER_SIZE.toLong()
                    var totalRead = 0L
                    while (true) {
                        val read = source.readAtMostTo(output, bufferSize)
                        // A read of -1 marks the end of the channel. Every other value is added to
                        // the running count.
                        if (read == -1L) break
                        totalRead += read
                        // The total is -1 when the response has no Content-Length. Callers must
                        // handle an unknown total.
                        onProgress(totalRead, response.contentLength() ?: -1)
                    }
                }
                true
            }
        }
        catch (e: ClientRequestException) {
            logger.e("Failed to download file '$destinationFile' - '${e.response.status}')", e)
            false
        }
        catch (e: Exception) {
            // Failures whose message is exactly "Canceled" are not logged, but the method still
            // returns false.
            if (e.message != "Canceled")
                logger.e("Failed to download file '$destinationFile'", e)
            false
        }
    }

    /**
     * Wraps an API call so failures come back as a Failure instead of a thrown exception. callName
     * serves both as the log label and as the path passed to the call. A 401 renews the login and
     * retries only once, because the retry runs with isRetry = true.
     */
    private suspend fun <T> safeCall(userId: String, callName: String, isRetry: Boolean = false, call: suspend (String) -> T): Either<T, ApiError> {
        try {
            logger.i("Making API call: '$callName'")
            return Success(call(callName))
                .also { logger.i("API call '$callName' successful: ${it.value}") }
        }
        catch (throwable: Throwable) {
            logger.e("API call '$callName' failed!", throwable.message)
            try {
                // Only ResponseException carries a response whose body can be logged. Reading that
                // body can throw in turn, so the nested try keeps it from hiding the original
                // error.
                if (throwable is ResponseException)
                    logger.e("Error response: ${throwable.response.bodyAsText()}")
            }
            catch (e: Throwable) {
                logger.e("Could not read error response!")
            }
            val error = throwable.toApiError()
            return when {
                // On 401 the login is renewed once and the call is retried
                error is ClientError && error.code == HttpStatusCode.Unauthorized.value && !isRetry &&
                    identityService.renewLogin(userId) is Success<*> -> {
                    logger.i("Retrying $callName after renewing login...")
                    safeCall(userId, callName, isRetry = true, call)
                }
                else -> Failure(error)
            }
        }
    }

    /**
     * 4xx maps to ClientError and 5xx to ServerError, both keeping the HTTP status code. Any other
     * throwable becomes NetworkError when there is no connection and UnexpectedError otherwise.
     */
    private suspend fun Throwable.toApiError(): ApiError = when {
        this is ClientRequestException ->
            ClientError(
                code = response.status.value,
                message = message,
                cause = this
            )
        this is ServerResponseException ->
            ServerError(
                code = response.status.value,
                message = message,
                cause = this
            )
        else -> when (networkConnectivityMonitor.getConnectionType()) {
            NetworkConnectivityMonitor.ConnectionType.NONE -> NetworkError()
            else -> UnexpectedError(this)
        }
    }

    @PublishedApi
    internal fun HttpRequestBuilder.json() = contentType(ContentType.Application.Json)
}
