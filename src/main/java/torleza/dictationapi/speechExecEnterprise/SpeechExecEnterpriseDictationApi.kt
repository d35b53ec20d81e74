/*
 * Implements the DictationApi contract against a SpeechExec Enterprise REST server through a Ktor
 * HttpClient. Each request that is actually sent runs inside safeCall, which logs it, turns thrown
 * exceptions into ApiError values and retries once after a successful login renewal on a 401.
 * Inside each request block, apiUrl adds the identity service's auth headers and joins the
 * endpoint path onto the configured base URL. Dictation lists are read from the first entry of the
 * response's data list and converted by dictationResponseToDictation, which also reads the local
 * repository to keep a stored upload time. Attachments come from one per-dictation download
 * endpoint, and many other operations return a 501 ServerError without sending anything.
 */
package torleza.dictationapi.speechExecEnterprise

import torleza.dictationapi.DictationApi
import torleza.dictationapi.SlotStatus
import torleza.dictationapi.speechExecEnterprise.dto.SpeechExecEnterpriseDictationApiErrorDto
import torleza.dictationapi.speechExecEnterprise.dto.SpeechExecEnterpriseDictationDto
import torleza.dictationapi.speechExecEnterprise.dto.SpeechExecEnterpriseDictationFileListResultDto
import torleza.dictationapi.speechExecEnterprise.dto.SpeechExecEnterpriseGetDictationsByIdRequestDto
import torleza.dictationapi.speechExecEnterprise.dto.SpeechExecEnterpriseUserSettingsDto
import torleza.entity.AssigneeType
import torleza.entity.Attachment
import torleza.entity.AttachmentSlot
import torleza.entity.Dictation
import torleza.entity.DictationFileCategory
import torleza.entity.DictationState
import torleza.entity.SubscriptionAndUserInfo
import torleza.entity.UserCreditInfo
import torleza.repository.DictationRepository

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentLength
import io.ktor.http.contentType
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.core.ByteReadPacket
import io.ktor.utils.io.core.readBytes
import io.ktor.utils.io.readRemaining

import kotlinx.serialization.json.Json

import login.identity.IdentityService
import login.identity.speechexecenterprise.SpeechExecEnterpriseSettings

import util.Either
import util.Failure
import util.Success
import util.UuidFactory
import util.toEither
import util.io.ContentTypeExtractor
import util.io.File
import util.log.Logger
import util.network.ApiError
import util.network.ClientError
import util.network.NetworkConnectivityMonitor
import util.network.NetworkError
import util.network.ServerError
import util.network.UnexpectedError
import util.time.TimeFormatter
import util.time.TimeProvider

/**
 * Every dependency is injected; the class keeps no mutable state of its own beyond what those
 * collaborators hold, so concurrent calls share only the client, the repository and the identity
 * service.
 */
class SpeechExecEnterpriseDictationApi constructor(
    private val speechExecEnterpriseSettings: SpeechExecEnterpriseSettings,
    private val identityService : IdentityService,
    private val timeFormatter: TimeFormatter,
    private val timeProvider: TimeProvider,
    private val contentTypeExtractor: ContentTypeExtractor,
    private val logger: Logger,
    private val httpClient: HttpClient,
    private val networkConnectivityMonitor: NetworkConnectivityMonitor,
    private val dictationRepository: DictationRepository,
    private val uuidFactory: UuidFactory
) : DictationApi {
    /**
     * ignoreUnknownKeys lets an error body with extra fields still decode into the error DTO;
     * parseErrorResponse is the only user.
     */
    private val errorParserJson = Json {
        ignoreUnknownKeys = true
    }

    /**
     * The callName "app/dictations" is also the URL path: safeCall hands it to the block as `it`,
     * and apiUrl appends it to the base URL. Only the files of the first data entry are returned,
     * each marked with the requested archive flag; an empty data list or null files gives an empty
     * list.
     */
    override suspend fun getDictations (
        userId: String,
        states: List<DictationState>,
        isArchived: Boolean,
        page: Int,
        pageSize: Int
    ): Either<List<Dictation>, ApiError> = safeCall(userId, "app/dictations", false) {
        //NOTE: Parameters 'states', 'page' and 'pageSize' are not used
        val response = httpClient.get {
            apiUrl(this, it, userId)
            json()
            // Sent as the query parameter isArchive with the Boolean's text form, true or false.
            parameter("isArchive", isArchived)
        }.body<SpeechExecEnterpriseDictationFileListResultDto>()
        response.data.firstOrNull()?.files?.map {
                file -> dictationResponseToDictation(file, isArchived, timeFormatter)
        } ?: listOf()
    }

    /**
     * Looks dictations up by id with a POST whose JSON body carries a fresh request id and the id
     * list. Unlike getDictations, each result keeps the archive flag reported for that file.
     */
    suspend fun getDictationsById (
        userId: String,
        dictationIds: List<String>
    ): Either<List<Dictation>, ApiError> = safeCall(userId, "app/getdictationinfolist") {
        // The same id is both logged and sent in the body, so a log line can be matched to the
        // request.
        val requestId = uuidFactory.newUuid4()

        logger.i("Request CRI: $requestId")

        val response = httpClient.request {
            method = HttpMethod.Post
            apiUrl(this, it, userId)
            json()
            setBody(SpeechExecEnterpriseGetDictationsByIdRequestDto(requestId, dictationIds))
        }.body<SpeechExecEnterpriseDictationFileListResultDto>()
        response.data.firstOrNull()?.files?.map {
                file -> dictationResponseToDictation(file, file.isArchive, timeFormatter)
        } ?: listOf()
    }

    /**
     * safeCall only fetches and decodes; the flatMap that follows checks the payload and converts
     * it, so errors raised there are not logged or retried by safeCall.
     */
    override suspend fun getDictation (userId: String, dictationId: String): Either<Dictation, ApiError> =
        safeCall(userId, "app/dictations/$dictationId", false) {
            httpClient.get  {
                apiUrl(this, it, userId)
                json()
            }.body<SpeechExecEnterpriseDictationFileListResultDto>()
        }
        .flatMap { result ->
            val listEntry = result.data.firstOrNull()
            // Only the first file of the first data entry is used; any further files in the
            // response are ignored.
            val dictationEntry = listEntry?.files?.firstOrNull()
            // An empty data list, a null file list or an empty file list all end here as an
            // UnexpectedError wrapping an IllegalStateException.
            if (dictationEntry == null) {
                Failure(UnexpectedError(
                    IllegalStateException("Dictation $dictationId as returned by the API could not be validly parsed!"))
                )
            }
            else {
                dictationResponseToDictation(dictationEntry, dictationEntry.isArchive, timeFormatter).toEither()
            }
        }

    /**
     * Delegates to the fuller overload with null language and speaker count, so neither
     * speech-recognition form field is sent.
     */
    override suspend fun uploadDictation (userId: String, dictation: Dictation, dictationFile: File, transcriptionFile: File?, attachmentFile: File?) : Either<String, ApiError> =
        uploadDictation(
            userId = userId,
            dictation = dictation,
            dictationFile = dictationFile,
            languageCode = null,
            numberOfSpeakers = null,
            attachmentFile = attachmentFile
        )

    /**
     * Sends one multipart POST holding the dictation metadata, the optional speech-recognition
     * fields, the audio file and an optional attachment. The success value is the local
     * dictation.id, not anything read from the response.
     */
    suspend fun uploadDictation (userId: String, dictation: Dictation, dictationFile: File, languageCode: String?, numberOfSpeakers: Int?, attachmentFile: File? = null) : Either<String, ApiError> =
        safeCall(userId, "app/dictations", false) {
            val requestId = uuidFactory.newUuid4()

            logger.i("Request CRI: $requestId")

            httpClient.submitFormWithBinaryData(
                formData = formData {
                    // CRI carries the request id that is logged just before, matching
                    // getDictationsById.
                    append("CRI", requestId)
                    append("DictationId", dictation.id)
                    append("Status", dictation.state.id)
                    append("Priority", dictation.priority)
                    append("Worktype", dictation.workType)
                    append("CreationDateTime", timeFormatter.format(
                        dictation.createdMillisecondsLocal, API_DATE_TIME_FORMAT_MILLISECONDS, true)
                    )
                    append("Title", dictation.title)
                    append("Category", dictation.category)
                    append("Comments", dictation.comment)
                    append("Department", dictation.department)
                    append("Keyword", dictation.keyword)
                    append("DPMBarcode", dictation.dpmBarcode)
                    append("Custom1", dictation.custom1)
                    append("Custom2", dictation.custom2)
                    append("Custom3", dictation.custom3)
                    append("Custom4", dictation.custom4)
                    append("Custom5", dictation.custom5)
                    // A null or empty code adds no field. A code containing an underscore, such as
                    // "en_US", goes to SpeechKitSRLanguageAndTopicID; any other code goes to
                    // SELiveSpeechRecLanguageCode6Char.
                    if (!languageCode.isNullOrEmpty()) {
                        if (languageCode.contains("_")) {
                            append("SpeechKitSRLanguageAndTopicID", languageCode)
                        } else {
                            append("SELiveSpeechRecLanguageCode6Char", languageCode)
                        }
                    }
                    // Zero is treated like null, so a field is sent only for a non-zero count.
                    if (numberOfSpeakers != null && numberOfSpeakers != 0) {
                        append("NumberOfSpeakers", numberOfSpeakers)
                    }
                    // The whole audio file is read into memory with readBytes before the request
                    // is built. The part name and the Content-Disposition name both come from the
                    // same constant, so they stay in step.
                    append(
                        key = DICTATION_FILE_FIELD_NAME,
                        value = ByteReadPacket(dictationFile.readBytes()),
                        headers = Headers.build {
                            append(HttpHeaders.ContentType, "application/octet-stream")
                            append(HttpHeaders.ContentDisposition, "form-data; name=$DICTATION_FILE_FIELD_NAME; filename=${dictationFile.name}")
                        }
                    )

                    // The attachment travels as a second binary part under its own field name;
                    // with no attachment the form holds only the audio part.
                    if (attachmentFile != null) {
                        append(
                            key = DICTATION_FILE_ATTACHMENT_NAME,
                            value = ByteReadPacket(attachmentFile.readBytes()),
                            headers = Headers.build {
                                append(HttpHeaders.ContentType, "application/octet-stream")
                                append(HttpHeaders.ContentDisposition, "form-data; name=$DICTATION_FILE_ATTACHMENT_NAME; filename=${attachmentFile.name}")
                            }
                        )
                    }
                }
            ) {
                // apiUrl sets the auth headers and the URL from the "app/dictations" path passed
                // in as `it`.
                method = HttpMethod.Post
                apiUrl(this, it, userId)
            }.run {
                dictation.id
            }
        }

    /**
     * Unsupported operations like this one return immediately without going through safeCall, so
     * nothing is logged, no request is sent and no login renewal happens.
     */
    override suspend fun deleteDictation (userId: String, dictationId: String, metadataFileHash: String?) : Either<Unit, ApiError> =
        Failure(ServerError(501, "The SpeechExec Enterprise REST API does not support this request!"))

    override suspend fun deleteAttachment (userId: String, dictationId: String, attachmentId: String) : Either<Unit, ApiError> =
        Failure(ServerError(501, "The SpeechExec Enterprise REST API does not support this request!"))

    override suspend fun downloadDictationFiles(
        userId: String,
        dictationId: String,
        destinationFile: File,
        categories: List<DictationFileCategory>,
        onProgress: (Long, Long?) -> Unit
    ) : Either<Boolean, ApiError> =
        Failure(ServerError(501, "The SpeechExec Enterprise REST API does not support this request!"))

    /**
     * Transcription lookups are answered from headers of the download endpoint's response: the
     * Content-Disposition filename becomes both the id and the name, and Content-Length becomes
     * the size. The body is not read here.
     */
    override suspend fun getAttachments (
        userId: String,
        dictationId: String,
        categories: List<DictationFileCategory>,
        page: Int,
        pageSize: Int
    ): Either<List<Attachment>, ApiError> {
        //NOTE: Only attachments of type transcription are looked up on the server
        if (!categories.contains(DictationFileCategory.TRANSCRIPTION)) {
            return Success(listOf())
        }
        // Unlike the JSON calls, the block returns the raw HttpResponse so its headers can be
        // inspected below.
        val result = safeCall(userId, "app/dictations/$dictationId/attachment/download") {
            httpClient.get {
                apiUrl(this, it, userId)
            }
        }
        if (result is Failure) {
            val error = result.error
            // errorName is the failureCode parsed from the error body in toApiError. A 4xx with
            // "Attachment_not_found", in any letter case, means the dictation has no attachment
            // and becomes an empty list instead of a failure.
            return if (error is ClientError && error.errorName.equals("Attachment_not_found", true)) {
                Success(listOf())
            }
            else {
                Failure(error)
            }
        }
        // Reached only when result is not a Failure, since that case returned above.
        val response = (result as Success<HttpResponse>).value
        // These checks happen outside safeCall, so a response without a filename or a
        // Content-Length is returned directly as a Failure.
        val filename = getAttachmentFilename(response) ?: return Failure(UnexpectedError(IllegalArgumentException("No attachment filename found in response!")))
        val fileSize = response.contentLength() ?: return Failure(UnexpectedError(IllegalArgumentException("No attachment file size found in response!")))
        // A filename the extractor cannot map yields an empty string, which then counts as a
        // non-image below.
        val contentType = contentTypeExtractor.extract(filename).orEmpty()
        // For example, if "scan.png" maps to "image/png" the category is ATTACHMENT, while
        // "notes.docx" maps to a non-image type and is filed as TRANSCRIPTION, even though only
        // transcriptions were asked for.
        val attachmentCategory = if (contentType.contains("image/")) DictationFileCategory.ATTACHMENT.id else DictationFileCategory.TRANSCRIPTION.id
        // Only id, name, size, MIME type and category come from the response; the hash, timestamps
        // and user ids are fixed empty or zero values.
        return Success(
            listOf(
                Attachment(
                    id = filename,
                    dictationId = dictationId,
                    name = filename,
                    sizeBytes = fileSize,
                    originalFileHash = "",
                    createdMillisecondsUtc = 0,
                    uploadedMillisecondsUtc = 0,
                    lastModifiedMillisecondsUtc = 0,
                    mimeType = contentType,
                    categoryId = attachmentCategory,
                    createdByUserId = "",
                    modifiedByUserId = "",
                    originalId = null
                )
            )
        )
    }

    /**
     * Splits the Content-Disposition header on ';', trims each part and takes the first one
     * starting with "filename=". For example, "attachment; filename=report.docx" gives
     * "report.docx". A missing header becomes "", which has no such part, so the result is null.
     * Any quotes around the value stay in the result.
     */
    private fun getAttachmentFilename(response: HttpResponse) : String? {
        val contentDispositionHeader = response.headers[HttpHeaders.ContentDisposition] ?: ""
        return contentDispositionHeader
            .split(";")
            .map { it.trim() }
            .filter { it.startsWith("filename=") }
            .map { it.replace("filename=", "") }
            .firstOrNull()
    }

    /**
     * Any failure from getAttachments is dropped by getOrNull, so a network error and a missing id
     * both surface as a 404 ClientError.
     */
    override suspend fun getAttachment (
        userId: String,
        dictationId: String,
        attachmentId: String
    ): Either<Attachment, ApiError> =
        getAttachments(
            userId = userId,
            dictationId = dictationId,
            categories = listOf(DictationFileCategory.TRANSCRIPTION),
            page = 1,
            pageSize = 100
        ).getOrNull()
            ?.firstOrNull { attachment -> attachment.id == attachmentId }
            ?.toEither() ?: Failure(ClientError(404, "Attachment $attachmentId not found on server!"))

    /**
     * Fetches the same endpoint that getAttachments reads. It checks that the server still serves
     * the expected file before writing anything, then streams the body into destinationFile.
     */
    override suspend fun downloadAttachment (
        userId: String,
        attachment: Attachment,
        destinationFile: File,
        onProgress: (Long, Long?) -> Unit
    ): Either<Boolean, ApiError> = safeCall(userId, "app/dictations/${attachment.dictationId}/attachment/download") {
        val response = httpClient.get {
            apiUrl(this, it, userId)
        }
        val remoteAttachmentName = getAttachmentFilename(response)
        // The name is compared with the value getAttachmentFilename produced during listing, so
        // both sides are parsed the same way. A mismatch throws inside safeCall and becomes an
        // UnexpectedError, or a NetworkError if there is no connection at that moment.
        if (attachment.name != remoteAttachmentName) {
            throw IllegalArgumentException("Requested attachment ${attachment.name} does not match the remote attachment $remoteAttachmentName!")
        }
        else {
            downloadFile(response, destinationFile, onProgress)
        }
    }

    override suspend fun uploadAttachment (
        userId: String,
        dictationId: String,
        attachmentFile: File
    ): Either<String, ApiError> =
        Failure(ServerError(501, "The SpeechExec Enterprise REST API does not support this request!"))

    override suspend fun createAttachmentSlot (userId: String, dictationId: String, attachmentFile: File
    ): Either<AttachmentSlot, ApiError> =
        Failure(ServerError(501, "The SpeechExec Enterprise REST API does not support this request!"))

    override suspend fun updateAttachmentSlotStatus (
        userId: String,
        dictationId: String,
        slotId: String,
        slotStatus: Int
    ): Either<Unit, ApiError> =
        Failure(ServerError(501, "The SpeechExec Enterprise REST API does not support this request!"))

    override suspend fun getAttachmentSlotStatus (
        userId: String,
        dictationId: String,
        slotId: String
    ): Either<SlotStatus, ApiError> =
        Failure(ServerError(501, "The SpeechExec Enterprise REST API does not support this request!"))

    override suspend fun uploadAttachmentToSlot (
        slot: AttachmentSlot,
        attachmentFile: File
    ): Either<Unit, ApiError> =
        Failure(ServerError(501, "The SpeechExec Enterprise REST API does not support this request!"))

    override suspend fun updateValviTro (
        userId: String,
        dictation: Dictation,
        metadataFileHash: String?
    ): Either<String, ApiError> =
        Failure(ServerError(501, "The SpeechExec Enterprise REST API does not support this request!"))

    override suspend fun updateDictationState (
        userId: String,
        dictationId: String,
        stateId: Int,
        metadataFileHash: String?
    ): Either<String, ApiError> =
        Failure(ServerError(501, "The SpeechExec Enterprise REST API does not support this request!"))

    override suspend fun updateDictationAudio (
        userId: String,
        dictationId: String,
        dictationFile: File
    ): Either<String, ApiError> =
        Failure(ServerError(501, "The SpeechExec Enterprise REST API does not support this request!"))

    override suspend fun sendToSpeechRecognition (
        userId: String,
        dictationId: String,
        metadataFileHash: String?,
        languageCode: String,
        numberOfSpeakers: Int,
        isNuanceJob: Boolean?
    ): Either<Unit, ApiError> =
        Failure(ServerError(501, "The SpeechExec Enterprise REST API does not support this request!"))

    override suspend fun sendToTranscriptionService (
        userId: String,
        dictationId: String,
        metadataFileHash: String?,
        numberOfSpeakers: Int
    ): Either<Unit, ApiError> =
        Failure(ServerError(501, "The SpeechExec Enterprise REST API does not support this request!"))


    /**
     * Returns the raw settings DTO. The run block passes a success value through toEither and
     * re-wraps a failure's error unchanged.
     */
    suspend fun getSpeechExecUserSettings (userId: String): Either<SpeechExecEnterpriseUserSettingsDto, ApiError> =
        safeCall(userId, "app/usersettings", false) {
            httpClient.get {
               apiUrl(this, it, userId)
               json()
            }.body<SpeechExecEnterpriseUserSettingsDto>()
        }.run {
            if (this is Success) {
                value.toEither()
            }
            else {
                Failure((this as Failure).error)
            }
        }

    /**
     * Fetches the same endpoint as getSpeechExecUserSettings, with its own request and no caching,
     * and converts the DTO via speechExecSettingsToSubscriptionAndUserInfo.
     */
    override suspend fun getSubscriptionAndUserInfo (
        userId: String
    ): Either<SubscriptionAndUserInfo, ApiError> =
        safeCall(userId, "app/usersettings", false) {
            httpClient.get {
               apiUrl(this, it, userId)
               json()
            }.body<SpeechExecEnterpriseUserSettingsDto>()
        }.run {
            if (this is Success) {
                speechExecSettingsToSubscriptionAndUserInfo(value).toEither()
            }
            else {
                Failure((this as Failure).error)
            }
        }

    /**
     * Returns 501 immediately, like the other unsupported operations, without a request.
     */
    override suspend fun getUserCreditInfo (
        userId: String
    ): Either<UserCreditInfo, ApiError> =
        Failure(ServerError(501, "The SpeechExec Enterprise REST API does not support this request!"))

    override suspend fun setPreferredAlternativeTypist (
        userId: String,
        typistId: String,
        isAlternative: Boolean
    ): Either<Unit, ApiError> =
        Failure(ServerError(501, "The SpeechExec Enterprise REST API does not support this request!"))

    override suspend fun triggerAutoAssignmentAction (
        userId: String,
        dictationId: String
    ): Either<Unit, ApiError> =
        Failure(ServerError(501, "The SpeechExec Enterprise REST API does not support this request!"))

    override suspend fun assignDictation (
        userId: String,
        dictationId: String,
        teamId: String
    ): Either<Unit, ApiError> =
        Failure(ServerError(501, "The SpeechExec Enterprise REST API does not support this request!"))

    //NOTE: Runs the call with logging, maps failures to ApiErrors and retries once after renewing the login on a 401
    private suspend fun <T> safeCall (
        userId: String,
        callName: String,
        isRetry: Boolean = false,
        call: suspend (String) -> T
    ): Either<T, ApiError> {
        // callName is used both as the log label and as the argument given to call, which every
        // caller here uses as the URL path.
        logger.i("Making API call: '${callName}'")
        return try {
            // call builds a new request each time it runs, so the retry below calls apiUrl again
            // and picks up the auth headers from the renewed login.
            val result = call(callName)
            logger.i("API call '${callName}' successful: $result")
            Success(result)
        }
        catch (throwable: Throwable) {
            logger.e("API call '${callName}' failed!", throwable.message)
            // Reading the error body has its own try, so a failure while logging it cannot replace
            // the original error.
            try {
                if (throwable is ResponseException) {
                    logger.e("Error response: ${throwable.response.bodyAsText()}")
                }
            }
            catch (e: Throwable) {
                logger.e("Could not read error response!")
            }
            // Builds the ApiError first, because the retry decision depends on its type and status
            // code.
            val apiError = toApiError(throwable)
            // A retry needs all of these: a 401 ClientError, a first attempt, and a renewLogin
            // that returns Success. Because of short-circuiting, renewLogin runs only when the
            // first three checks pass. The retry passes isRetry = true, so a second 401 ends as a
            // Failure rather than a loop.
            if (apiError is ClientError && apiError.code == 401 && !isRetry
                && identityService.renewLogin(userId) is Success<*>) {
                logger.i("Retrying ${callName} after renewing login...")
                safeCall(userId, callName, true, call)
            }
            else {
                Failure(apiError)
            }
        }
    }

    /**
     * A ClientRequestException (4xx) becomes a ClientError carrying the status and the parsed
     * failureCode, or "" if none. A ServerResponseException (5xx) becomes a ServerError. Anything
     * else, including exceptions thrown inside a call block, becomes a NetworkError when the
     * monitor reports no connection and an UnexpectedError otherwise.
     */
    private suspend fun toApiError(throwable: Throwable) : ApiError {
        return when (throwable) {
            is ClientRequestException -> {
                ClientError (
                    throwable.response.status.value,
                    parseErrorResponse(throwable.response)?.failureCode ?: "",
                    throwable.message,
                    cause = throwable
                )
            }
            is ServerResponseException -> {
                ServerError (
                    throwable.response.status.value,
                    message = throwable.message,
                    cause = throwable
                )
            }
            else -> {
                //now check if we have a network connection and assume an API error not to be validly recoverable...
                if (networkConnectivityMonitor.getConnectionType() == NetworkConnectivityMonitor.ConnectionType.NONE) {
                    NetworkError()
                }
                else {
                    UnexpectedError(throwable)
                }
            }
        }
    }

    /**
     * Returns null for a missing response or a body that does not decode; the warning is logged,
     * and the caller then falls back to an empty failureCode.
     */
    private suspend fun parseErrorResponse(response: HttpResponse?) : SpeechExecEnterpriseDictationApiErrorDto? {
        if(response == null) return null
        return try {
            errorParserJson.decodeFromString(
                SpeechExecEnterpriseDictationApiErrorDto.serializer(),
                response.bodyAsText()
            )
        }
        catch(cause: Throwable) {
            logger.w("Failed to deserialize API error response body!", cause.message)
            null
        }
    }

    /**
     * Appends every header from identityService.authHeaders, then sets the URL to the base URL, a
     * slash and the path. For example, the path "app/usersettings" gives
     * "<apiBaseUrl>/app/usersettings".
     */
    private suspend fun apiUrl(request: HttpRequestBuilder, path: String, userId: String) {
        identityService.authHeaders(userId).forEach { header ->
            request.headers.append(header.key, header.value)
        }

        request.url("${speechExecEnterpriseSettings.apiBaseUrl}/$path")
    }

    /**
     * Builds a Dictation from one list entry. Only a few values come from the data; every other
     * constructor argument is a fixed empty string or zero.
     */
    private suspend fun dictationResponseToDictation(
        item: SpeechExecEnterpriseDictationDto,
        isArchived: Boolean,
        timeFormatter: TimeFormatter
        ): Dictation {
        // Becomes 0 when the timestamp is missing, blank or matches none of the accepted formats.
        val lastChangedUtcMilliseconds: Long = parseApiDateTime(item.lastChangedDateTimeUtc, timeFormatter)

        //NOTE: The attachment type is derived from its file extension:
        // images and '.zip' files count as image attachments, everything else as other attachments
        var hasImageAttachment = false
        var hasOtherAttachment = false

        // Flags are set only when attachmentInfo is present and hasAttachment is true. For
        // example, ".png" mapped to "image/png" or a ".zip" sets the image flag, while ".pdf" sets
        // the other flag; at most one flag is ever true.
        if (item.attachmentInfo != null && item.hasAttachment) {
            val result = contentTypeExtractor.extract(item.attachmentInfo.fileExtension).orEmpty()
            if (result.contains("image/") || item.attachmentInfo.fileExtension == ".zip") {
                hasImageAttachment = true
            }
            else {
                hasOtherAttachment = true
            }
        }
        // One repository read per converted dictation. A dictation not stored locally gets an
        // upload time of 0.
        val existingDictation = dictationRepository.getDictation(item.dictationID)
        val dictationUploadedDateTime = existingDictation?.uploadedMillisecondsUtc ?: 0L
        // Taken from the data are the id, the state, the given archive flag, the two attachment
        // flags, the last-changed time, the preserved upload time and the audio file name; the
        // rest are defaults.
        return Dictation (
            item.dictationID,
            item.dictationState,
            isArchived,
            "",
            "",
            "",
            "",
            0,
            hasOtherAttachment,
            hasImageAttachment,
            "",
            lastChangedUtcMilliseconds,
            dictationUploadedDateTime,
            0L,
            0L,
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            item.audioFileName,
            0L,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            assigneeId = "",
            assigneeName = "",
            assigneeTypeId = AssigneeType.UNKNOWN.id,
            dueDateMillisecondsUtc = 0L
        )
    }

    /**
     * Sets only the Content-Type header. On GET requests no body is sent, so it marks the expected
     * JSON exchange.
     */
    private fun HttpRequestBuilder.json() {
        contentType(ContentType.Application.Json)
    }

    /**
     * Streams the response body into destinationFile in reads of at most 4096 bytes and reports
     * (bytes so far, total) after each read. For example, a 10000-byte body that is fully
     * available gives 0, 4096, 8192, 10000. Data is appended, so the caller must supply an empty
     * file or the new bytes follow existing content. It returns true whenever the loop ends;
     * errors propagate to safeCall.
     */
    private suspend fun downloadFile (response: HttpResponse, destinationFile: File, onProgress: (Long, Long?) -> Unit): Boolean {
        val startTimeUtc = timeProvider.millisecondsUtc
        var totalBytesDownloaded = 0
        // Without a Content-Length the total is reported as 0, not null.
        val totalSize = response.contentLength() ?: 0
        // The elapsed times are measured from this method's start, so they cover only local
        // handling, not the request itself.
        logger.i("HttpResponse received in ${timeProvider.millisecondsUtc - startTimeUtc}ms")

        val headers = response.headers.entries()
            .map{ "${it.key}: ${it.value}" }
            .joinToString(", ")

        logger.i("Headers: $headers")

        val channel = response.body<ByteReadChannel>()
        logger.i("ByteReadChannel received in ${timeProvider.millisecondsUtc - startTimeUtc}ms")
        logger.i("Starting download of file ${destinationFile.absolutePath}")

        onProgress(0, totalSize)
        // Runs until the server closes the stream; a read may return fewer bytes than 4096 and
        // still counts toward the total.
        while (!channel.isClosedForRead) {
            val bytesRead = channel.readRemaining(4096).readBytes()
            totalBytesDownloaded += bytesRead.size
            destinationFile.append(bytesRead)
            onProgress(totalBytesDownloaded.toLong(), totalSize)
        }
        logger.i("Downloaded $totalBytesDownloaded bytes in ${timeProvider.millisecondsUtc - startTimeUtc}ms")
        return true
    }

    //region converters
    private fun speechExecSettingsToSubscriptionAndUserInfo (
        value: SpeechExecEnterpriseUserSettingsDto
    ) : SubscriptionAndUserInfo
    {
        // Splits the codes on ';' and drops empty parts, so "a;;b;" yields ["a", "b"] and an empty
        // string yields an empty list.
        val preferredSrLanguages = value.preferredNdevLanguageCodes
                                        .split(";")
                                        .filter{ t -> t.isNotEmpty() }
        // NOTE: Speech recognition counts as enabled if either isNdevSrEnabled
        //       or isSpeechKitSREnabledForUser is set
        val isSR = value.isNdevSrEnabled || (value.speechKitSRSettings?.isSpeechKitSREnabledForUser ?: false)
        // Only the transcription, multi-speaker and speech-recognition flags and the language list
        // come from the settings; every other field of the result is a fixed value.
        val isLiveTranscriptionServiceEnabled = value.isTranscriptionServiceEnabled
        val isMultiSpeakerTranscriptionEnabled = value.isMultiSpeakerTranscriptionEnabled
        return SubscriptionAndUserInfo(
            /* isLiveTranscriptionServiceEnabled */ isLiveTranscriptionServiceEnabled,
            /* associatedFee */ 0.0,
            /* isSpeechRecognitionEnabled */ isSR,
            /* preferredSpeechRecognitionLanguages */ preferredSrLanguages,
            /* isMultiSpeakerTranscriptionEnabled */ isMultiSpeakerTranscriptionEnabled,
            /* shouldSendForSpeechRecognitionAlways */ false,
            /* isAddSoftwareCommentInTranscriptionAlways */ true,
            /* defaultsSetByUser */ false,
            /* id */ "",
            /* email */ "",
            /*companyId */ "",
            /* companyName */ "",
            /* apiKey */ "",
            /* failureNotificationEmailsList */ listOf(),
            /* isProhibitToSaveAudioToDisk */ false,
            /* audioSaveLocation */ "",
            /* preferredTypistId */ "",
            /* isPreferredTypistAlwaysUsed */ false,
            /* isObsolete */ false
        )
    }
    //endregion

    private companion object {
        //Format used in the JSON to parse from, or to create JSON with
        @Deprecated("This format is now deprecated for the SpeechExecEnterprise API")
        const val API_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"
        /**
         * Tried third by parseApiDateTime: seven fractional digits plus a zone offset.
         */
        @Deprecated("This format is now deprecated for the SpeechExecEnterprise API")
        const val API_DATE_TIME_FORMAT_LONG_MILLISECONDS = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSZ"
        /**
         * Used both to format the upload's CreationDateTime and as the first parse attempt.
         */
        @Deprecated("This format is now deprecated for the SpeechExecEnterprise API")
        const val API_DATE_TIME_FORMAT_MILLISECONDS = "yyyy-MM-dd'T'HH:mm:ss.SSS"
        /**
         * Used as the multipart part key and inside the part's Content-Disposition name, so both
         * always agree.
         */
        @Deprecated("This value is now deprecated for the SpeechExecEnterprise API")
        const val DICTATION_FILE_FIELD_NAME = "see_dictation_audio_file"
        /**
         * The attachment part's key and Content-Disposition name, used only when an attachment
         * file is given.
         */
        @Deprecated("This value is now deprecated for the SpeechExecEnterprise API")
        const val DICTATION_FILE_ATTACHMENT_NAME = "see_dictation_attachment_file"

        //NOTE: Tries the formats one after the other; 0 means the value could not be parsed
        private fun parseApiDateTime(
            dateTime: String?,
            timeFormatter: TimeFormatter,
            useLocalTimezone: Boolean = false
        ): Long {
            // A null or blank value returns 0 without calling the formatter.
            if (dateTime != null && dateTime.isNotBlank()) {
                // The order matters: a value with three fractional digits parses at once, one
                // without a fraction falls through to the seconds-only format, and one with seven
                // digits and an offset reaches the last attempt. This relies on parse returning 0
                // on failure.
                var parsed = timeFormatter.parse(dateTime, API_DATE_TIME_FORMAT_MILLISECONDS, useLocalTimezone)
                if (parsed == 0L) {
                    parsed = timeFormatter.parse(dateTime, API_DATE_TIME_FORMAT, useLocalTimezone)
                }
                // The last attempt's result is returned as is, so a value that matches no format
                // still yields 0.
                if (parsed == 0L) {
                    return timeFormatter.parse(dateTime, API_DATE_TIME_FORMAT_LONG_MILLISECONDS, useLocalTimezone)
                }
                return parsed
            }
            return 0L
        }
    }
}
