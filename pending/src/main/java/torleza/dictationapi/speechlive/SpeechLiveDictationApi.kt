package torleza.dictationapi.speechlive

import torleza.dictationapi.DictationApi
import torleza.dictationapi.speechlive.dto.DictationInfoDto
import torleza.dictationapi.speechlive.dto.DictationInfoListResultDto
import torleza.entity.Dictation
import torleza.entity.DictationState
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import login.identity.IdentityService
import util.Either
import util.Failure
import util.Success
import util.UuidFactory
import util.io.Base64Encoder
import util.io.ContentTypeExtractor
import util.log.Logger
import util.network.ApiError
import util.network.ApiServerEnvironment
import util.network.NetworkConnectivityMonitor
import util.network.UnexpectedError
import util.time.TimeFormatter
import util.time.TimeProvider

class SpeechLiveDictationApi(
    private val httpClient: HttpClient,
    private val logger: Logger,
    apiServerEnvironment: ApiServerEnvironment,
    private val apiVersion: Int,
    private val identityService: IdentityService,
    private val timeProvider: TimeProvider,
    private val timeFormatter: TimeFormatter,
    private val contentTypeExtractor: ContentTypeExtractor,
    private val networkConnectivityMonitor: NetworkConnectivityMonitor,
    private val base64Encoder: Base64Encoder,
    private val uuidFactory: UuidFactory,
): DictationApi {

    init {
        logger.i("API server environment: $apiServerEnvironment")
    }

    // region Reading the dictation list/dictations

    override suspend fun getDictations(
        userId: String,
        states: List<DictationState>,
        isArchived: Boolean,
        page: Int,
        pageSize: Int,
    ): Either<List<Dictation>, ApiError> {
        // The path is relative and "false" is passed the same way by both read calls.
        return safeCall(userId, "dictations", false) {
            httpClient.get {
                // The final argument 1 is passed here for both list and single reads.
                apiUrl(it, userId, 1)
                // One "stateId" query parameter per requested state
                states.forEach { state -> parameter("stateId", state.id) }
                parameter("page", page)
                parameter("pageSize", pageSize)
                // The query key is "isArchive", not "isArchived".
                parameter("isArchive", isArchived)
            }
                .body<DictationInfoListResultDto>()
                .data.mapNotNull {
                    // The isArchived flag of the request is passed on, so every dictation on this
                    // page carries the same archive state.
                    dictationResponseToDictation(it, isArchived, timeFormatter, logger)
                }
        }
    }

    override suspend fun getDictation(userId: String, dictationId: String): Either<Dictation, ApiError> {
        val result = safeCall(userId, "dictations/$dictationId", false) {
            httpClient.get { apiUrl(it, userId, 1) }
                .body<DictationInfoDto>()
                .let { dictationResponseToDictation(it, false, timeFormatter, logger) }
        }
        // The mapper returns null when a DTO cannot be turned into a Dictation, so a successful
        // call can still end as a Failure wrapping an IllegalStateException.
        return if (result is Success) {
            val dictation = result.value
            if (dictation != null)
                Success(dictation)
            else
                Failure(UnexpectedError(IllegalStateException("Dictation $dictationId as returned " +
                        "by the API could not be validly parsed!")))
        } else {
            // A non-Success result is taken to be a Failure, so its second component is expected
            // to hold the ApiError; the !! would throw if it were null.
            Failure(result.component2()!!)
        }
    }

    // endregion

    private companion object {
        @Deprecated("Moved into ISO8601DateTime.EXTENDED_FORMAT_MILLISECONDS")
        const val API_DATE_TIME_FORMAT_MILLISECONDS = "yyyy-MM-dd'T'HH:mm:ss.SSS"

        @Deprecated("Moved into ISO8601DateTime.EXTENDED_FORMAT")
        const val API_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"

        // 10 MiB
        const val UPLOAD_PACKET_LIMIT = 1024 * 1024 * 10

        @Deprecated("Moved into the corresponding DTO file.")
        const val DICTATION_FILE_FIELD_NAME = "dictationFile"

        @Deprecated("Moved into the corresponding DTO file.")
        const val ATTACHMENT_FILE_FIELD_NAME = "attachment"

        /**
         * Token in URL templates that is swapped for apiVersion.
         */
        const val API_VERSION_PLACEHOLDER = "%apiVersion%"
    }
}
