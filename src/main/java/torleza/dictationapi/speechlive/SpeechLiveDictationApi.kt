/*
 * Implements DictationApi over an HTTP backend with a Ktor HttpClient. Each public method builds
 * one request, sends it and turns the response DTO into an entity type or a plain value. Every
 * request runs inside safeCall, which hands the relative path to the request lambda, wraps the
 * result in Success and maps any thrown error to an ApiError through toApiError. On a first 401 it
 * renews the login and runs the lambda once more. Most lambdas pass that path to apiUrl, which
 * adds the identity service's auth headers and prefixes the configured endpoint and an API
 * version. Attachments go either as one multipart POST or through an upload slot:
 * createAttachmentSlot, then uploadAttachmentToSlot, with the slot status read and set by separate
 * calls.
 */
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
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.header
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.prepareGet
import io.ktor.client.request.put
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentLength
import io.ktor.http.contentType
import io.ktor.utils.io.core.ByteReadPacket
import login.entity.ApiEndpoint
import torleza.adminapi.speechlive.dto.AssignRequestDto
import torleza.dictationapi.SlotStatus
import torleza.dictationapi.speechlive.dto.AttachmentInfoDto
import torleza.dictationapi.speechlive.dto.AttachmentInfoDtoListResultDto
import torleza.dictationapi.speechlive.dto.CreateAttachmentResponse
import torleza.dictationapi.speechlive.dto.CreateDictationResponse
import torleza.dictationapi.speechlive.dto.DeleteRequestDto
import torleza.dictationapi.speechlive.dto.GetAttachmentSlotDto
import torleza.dictationapi.speechlive.dto.SendToSpeechRecognitionRequestDto
import torleza.dictationapi.speechlive.dto.SendToTranscriptionRequestDto
import torleza.dictationapi.speechlive.dto.SetPreferredTypistTeamRequestDto
import torleza.dictationapi.speechlive.dto.SlotStatusDto
import torleza.dictationapi.speechlive.dto.SubscriptionAndUserInfoDto
import torleza.dictationapi.speechlive.dto.UpdateDictationStateRequestDto
import torleza.dictationapi.speechlive.dto.UpdateSlotStatusDto
import torleza.dictationapi.speechlive.dto.UpdateValviTroRequestDto
import torleza.dictationapi.speechlive.dto.UpdateValviTroResponseDto
import torleza.dictationapi.speechlive.dto.UploadSlotsResponse
import torleza.dictationapi.speechlive.dto.UserCreditInfoDto
import torleza.dictationapi.speechlive.dto.UserPropertyOptionDto
import torleza.dictationapi.speechlive.dto.UserPropertyOptionType
import torleza.entity.AssigneeType
import torleza.entity.Attachment
import torleza.entity.AttachmentSlot
import torleza.entity.DictationFileCategory
import torleza.entity.SubscriptionAndUserInfo
import torleza.entity.UserCreditInfo
import util.io.File
import util.network.ClientError
import util.network.NetworkError
import util.network.ServerError
import valvitro.entity.DictationPropertyType
import io.ktor.utils.io.core.readBytes
import io.ktor.utils.io.readRemaining
import util.runBlocking

// Attachments are uploaded in blocks of at most this many bytes
private const val MAX_BLOCK_SIZE = 10 * 1024 * 1024

/**
 * The apiVersion parameter is only apiUrl's default version. Every call in this class passes
 * version 1 or 2 explicitly, so changing the constructor value does not alter any of these
 * requests.
 */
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

    /**
     * apiServerEnvironment is not stored as a property; it is only logged here. Request URLs come
     * from the identity service's endpoint configuration, which apiUrl fetches on each request.
     */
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
        // On a 401, safeCall may run this whole lambda again after renewing the login. apiUrl then
        // rebuilds the request with fresh auth headers. Everything inside the lambda therefore has
        // to be safe to repeat.
        return safeCall(userId, "dictations", false) {
            httpClient.get {
                apiUrl(it, userId, 1)
                // One "stateId" query parameter per requested state
                states.forEach { state -> parameter("stateId", state.id) }
                parameter("page", page)
                parameter("pageSize", pageSize)
                parameter("isArchive", isArchived)
            }
                .body<DictationInfoListResultDto>()
                .data.mapNotNull {
                    // dictationResponseToDictation returns null for a dictation with no AUDIO
                    // file, and mapNotNull drops it. The returned list can therefore be shorter
                    // than the page the server sent, even when pageSize items came back.
                    dictationResponseToDictation(it, isArchived, timeFormatter, logger)
                }
        }
    }

    override suspend fun getDictation(userId: String, dictationId: String): Either<Dictation, ApiError> {
        // The mapper receives isArchived = false here, so a dictation fetched by id is always
        // marked as not archived, whatever list it came from.
        val result = safeCall(userId, "dictations/$dictationId", false) {
            httpClient.get { apiUrl(it, userId, 1) }
                .body<DictationInfoDto>()
                .let { dictationResponseToDictation(it, false, timeFormatter, logger) }
        }
        // The lambda's value is Dictation? because the mapper may reject the item. A null value
        // becomes an UnexpectedError, so callers only ever see a Success that carries a real
        // Dictation.
        return if (result is Success) {
            val dictation = result.value
            if (dictation != null)
                Success(dictation)
            else
                Failure(UnexpectedError(IllegalStateException("Dictation $dictationId as returned " +
                        "by the API could not be validly parsed!")))
        } else {
            // Any result that is not a Success is rewrapped as a Failure with its error. This
            // changes the value type from Dictation? to Dictation.
            Failure(result.component2()!!)
        }
    }

    // endregion

    override suspend fun uploadDictation(
        userId: String,
        dictation: Dictation,
        dictationFile: File,
        transcriptionFile: File?,
        attachmentFile: File?
    ): Either<String, ApiError> = safeCall(userId, "dictations", false) { urlBase ->
        val formData = formData {
            append("DictationId", dictation.id)
            append("State", dictation.state.id)
            append("Priority", dictation.priority)
            append("Worktype", dictation.workType)
            // The local creation time is formatted with the flag true, and the UTC times below
            // with false. This matches dictationResponseToDictation, which parses createDateTime
            // with true and createDateTimeUtc with the default false.
            append(
                "CreateDateTime",
                timeFormatter.format(dictation.createdMillisecondsLocal, "yyyy-MM-dd'T'HH:mm:ss.SSS", true)
            )
            // A value of 0 or below leaves createDateTimeUtc out of the form entirely rather than
            // sending a formatted zero time.
            if (dictation.createDateTimeMillisecondsUtc > 0) {
                append(
                    "createDateTimeUtc",
                    timeFormatter.format(dictation.createDateTimeMillisecondsUtc, "yyyy-MM-dd'T'HH:mm:ss.SSS", false)
                )
            }
            append("Title", dictation.title)
            append("Category", dictation.category)
            append("Comment", dictation.comment)
            append(
                "Department",
                dictation.department
            )
            append("Keyword", dictation.keyword)
            append("DPMBarcode", dictation.dpmBarcode)
            append("Custom1", dictation.custom1)
            append("Custom2", dictation.custom2)
            append("Custom3", dictation.custom3)
            append("Custom4", dictation.custom4)
            append("Custom5", dictation.custom5)

            // Name, FileName and Length describe the audio part that follows. Length is the file
            // size in bytes, and it is also repeated in that part's Content-Length header.
            append("Name", "dictationFile")
            append("FileName", dictationFile.name)
            append("Length", dictationFile.sizeBytes)
            // The whole file is read into memory as one packet. The Content-Type falls back to an
            // empty value when the extractor finds no type for the path.
            append("dictationFile", ByteReadPacket(dictationFile.readBytes()), Headers.build {
                append(HttpHeaders.ContentType, contentTypeExtractor.extract(dictationFile.absolutePath).orEmpty())
                append(HttpHeaders.ContentDisposition, "filename=${dictationFile.name}")
                append(HttpHeaders.ContentLength, dictationFile.sizeBytes.toString())
            })

            // The due date is sent only when dueDateMillisecondsUtc is positive, as with
            // createDateTimeUtc above.
            if (dictation.dueDateMillisecondsUtc > 0) {
                append(
                    "dueDateUtc",
                    timeFormatter.format(dictation.dueDateMillisecondsUtc, "yyyy-MM-dd'T'HH:mm:ss.SSS", false)
                )
            }

            // The transcription is appended under the same key "dictationFile" as the audio. When
            // both are present, the form holds two parts with that name.
            if (transcriptionFile != null) {
                append("dictationFile", ByteReadPacket(transcriptionFile.readBytes()), Headers.build {
                    append(HttpHeaders.ContentType, contentTypeExtractor.extract(transcriptionFile.absolutePath).orEmpty())
                    append(HttpHeaders.ContentDisposition, "filename=${transcriptionFile.name}")
                    append(HttpHeaders.ContentLength, transcriptionFile.sizeBytes.toString())
                })
            }
        }

        // The dictation id the server reports in CreateDictationResponse becomes the Success
        // value.
        httpClient.post {
            method = HttpMethod.Post
            setBody(MultiPartFormDataContent(formData))
            method = HttpMethod.Post
            apiUrl(urlBase, userId, 1)
        }.body<CreateDictationResponse>().dictationId
    }

    /**
     * The hash is sent in a JSON body on the DELETE. The response body is read as text and
     * dropped, because the lambda's result is coerced to Unit.
     */
    override suspend fun deleteDictation(
        userId: String,
        dictationId: String,
        metadataFileHash: String?
    ): Either<Unit, ApiError> = safeCall(userId, "dictations/$dictationId") {
        httpClient.delete {
            apiUrl(it, userId, 1)
            // json() marks the body as application/json before the DTO is set as the body.
            json()
            setBody(DeleteRequestDto(metadataFileHash))
        }.body<String>()
    }

    /**
     * The DTO takes the team id first and the dictation id second. The dictation id is not part of
     * this path.
     */
    override suspend fun assignDictation(
        userId: String,
        dictationId: String,
        teamId: String
    ): Either<Unit, ApiError> = safeCall(userId, "dictations/assigndictation") {
        httpClient.post {
            apiUrl(it, userId, 1)
            json()
            setBody(AssignRequestDto(teamId, dictationId))
        }.body<String>()
    }

    /**
     * This sends no body. The response text is read and discarded, which yields Unit.
     */
    override suspend fun deleteAttachment(userId : String, dictationId: String, attachmentId: String): Either<Unit, ApiError> =
        safeCall(userId, "dictations/$dictationId/attachments/$attachmentId") { path ->
            httpClient.delete {
                apiUrl(path, userId = userId, apiVersion = 1)
            }.body<String>()
        }

    /**
     * prepareGet builds the request without sending it. downloadFile executes it and streams the
     * body to the file. Errors that downloadFile catches come back as Success(false), not as a
     * Failure, so safeCall's 401 retry only applies to errors that escape downloadFile.
     */
    override suspend fun downloadDictationFiles(
        userId : String,
        dictationId: String,
        destinationFile: File,
        categories :List<DictationFileCategory>,
        onProgress: (Long, Long?) -> Unit
    ): Either<Boolean, ApiError> =
        safeCall(userId, "dictations/$dictationId/download", isRetry = false) { path ->
            downloadFile(
                httpClient.prepareGet {
                    apiUrl(path, userId = userId, apiVersion = 1)
                },
                destinationFile,
                onProgress
            )
        }

    /**
     * One "category" query parameter is added per requested category, the same pattern
     * getDictations uses for stateId.
     */
    override suspend fun getAttachments(
        userId : String,
        dictationId: String,
        categories : List<DictationFileCategory>,
        page :Int,
        pageSize:Int
    ): Either<List<Attachment>, ApiError> =
        safeCall(userId, "dictations/$dictationId/attachments") { path ->
            httpClient.get {
                apiUrl(path, userId = userId, apiVersion = 1)
                parameter("page", page)
                parameter("pageSize", pageSize)

                categories.forEach {
                    parameter("category", it.id)
                }

            }.body<AttachmentInfoDtoListResultDto>().data.map { attachmentResponseToAttachment(it, timeFormatter) }
        }

    /**
     * The single-attachment read uses the same DTO mapping as the list, with both creation fields
     * filled from createdAt.
     */
    override suspend fun getAttachment(userId : String, dictationId: String, attachmentId: String): Either<Attachment, ApiError> =
        safeCall(userId, "dictations/$dictationId/attachments/$attachmentId", isRetry = false) { path ->
            httpClient.get {
                apiUrl(path, userId = userId, apiVersion = 1)
            }.body<AttachmentInfoDto>().let { attachmentResponseToAttachment(it, timeFormatter) }
        }

    /**
     * This is the one-request upload, an alternative to the slot flow. The whole file is buffered
     * in memory and the server's new attachment id is returned.
     */
    override suspend fun uploadAttachment(
        userId: String,
        dictationId: String,
        attachmentFile: File
    ): Either<String, ApiError> {

        return safeCall(
            userId,
            "dictations/$dictationId/attachments"
        ) { apiEndpoint ->
            httpClient.post {
                // Name and FileName come before the file part, mirroring the audio part layout in
                // uploadDictation.
                setBody(MultiPartFormDataContent(formData {
                    append("Name", "attachment")
                    append("FileName", attachmentFile.name)
                    append(
                        "attachment",
                        ByteReadPacket(attachmentFile.readBytes()),
                        Headers.build {
                            append(HttpHeaders.ContentType, contentTypeExtractor.extract(attachmentFile.absolutePath).orEmpty())
                            append(HttpHeaders.ContentDisposition, "filename=${attachmentFile.name}")
                            append(
                                HttpHeaders.ContentLength,
                                attachmentFile.sizeBytes.toString()
                            )
                        }
                    )
                }))

                // apiUrl runs after setBody. The builder only needs headers and URL set before
                // sending, so the order inside the block does not matter.
                apiUrl(apiEndpoint, userId, 1)
            }.body<CreateAttachmentResponse>().id
        }
    }

    /*
     * Requests an upload slot on the SpeechLive backend for the attachment, announced with size 0.
     * The response provides the slot id and a pre-built Uri to upload the file to.
     */
    override suspend fun createAttachmentSlot(
        userId: String,
        dictationId: String,
        attachmentFile: File
    ): Either<AttachmentSlot, ApiError> {
        return safeCall(userId, "dictations/$dictationId/Attachments/uploadSlots") { endpoint ->
            httpClient.post {
                // The slot endpoints use API version 2, while most other calls here use version 1.
                apiUrl(endpoint, userId, 2)
                json()
                setBody(
                    GetAttachmentSlotDto(
                        fileName = attachmentFile.name,
                        contentType = contentTypeExtractor.extract(attachmentFile.absolutePath).orEmpty(),
                        length = 0
                    )
                )
            }.body<UploadSlotsResponse>().let { AttachmentSlot(it.uri, it.slotId) }
        }
    }

    /**
     * Streams the file to the slot URI in blocks of at most MAX_BLOCK_SIZE bytes. Each block is a
     * PUT with comp=block and its own block id. A final PUT with comp=blocklist lists all ids in
     * upload order. If each read fills the buffer, a 25 MiB file goes up as blocks of 10, 10 and 5
     * MiB, followed by one list of three ids.
     */
    override suspend fun uploadAttachmentToSlot(slot: AttachmentSlot, attachmentFile: File): Either<Unit, ApiError> {
        val startTime = timeProvider.millisecondsUtc
        val readStream = attachmentFile.toInputStream()
        val ids = mutableListOf<String>()
        var readCount: Long
        val mimeType = contentTypeExtractor.extract(attachmentFile.absolutePath).orEmpty()
        logger.i("HttpResponse received in ${timeProvider.millisecondsUtc - startTime}ms")

        var totalBytesRead = 0L

        while (true) {
            // A fresh array is made for every block. A full block is sent as that array itself
            // without copying.
            val buff = ByteArray(MAX_BLOCK_SIZE)
            readCount = readStream.read(buff)
            // A count of 0 or less ends the loop. An empty file therefore uploads no blocks and
            // commits a block list with no entries.
            if (readCount <= 0L) break

            // Send only the bytes actually read when the block is not full
            val blockData = if (readCount < buff.size) buff.copyOf(readCount.toInt()) else buff

            // Each block id is a newly generated version 4 UUID, base64-encoded. ids keeps them in
            // upload order, which is the order the commit lists them.
            val id = base64Encoder.encode(uuidFactory.newUuid4(), false)
            ids.add(id)
            totalBytesRead += readCount

            // The empty userId and the name "blob" only feed safeCall's logging and its 401 path.
            // The request goes straight to slot.uri without apiUrl, so apiUrl's auth headers are
            // not added.
            val uploadBlockResponse: Either<Unit, ApiError> = safeCall("", "blob") {
                httpClient.put(slot.uri) {
                    setBody(blockData)
                    header(HttpHeaders.ContentType, mimeType)
                    parameter("comp", "block")
                    parameter("blockid", id)
                }
            }
            // The first failed block stops the upload and returns that block's error. Blocks
            // already sent are never listed in a block list.
            if (uploadBlockResponse is Failure) {
                logger.w("Failed to upload attachment block with Id: ${id}")
                logger.i("Uploaded $totalBytesRead bytes in ${timeProvider.millisecondsUtc - startTime}ms")
                return Failure(uploadBlockResponse.error)
            }
        }
        logger.i("Uploaded $totalBytesRead bytes in ${timeProvider.millisecondsUtc - startTime}ms")
        logger.i("Successfully uploaded all attachment blocks.")
        readStream.close()
        // The commit body comes from getXMLBlockList(ids). Its HttpResponse is coerced to Unit, so
        // a successful commit yields Success(Unit).
        return safeCall("", "blob") {
            httpClient.put(slot.uri) {
                setBody(getXMLBlockList(ids))
                parameter("comp", "blocklist")
            }
        }
    }

    override suspend fun updateAttachmentSlotStatus(
            userId: String,
            dictationId: String,
            slotId: String,
            slotStatus: Int
    ): Either<Unit, ApiError> {

        // The status is sent as the decimal string of the Int, e.g. 3 becomes "3".
        return safeCall(userId, "dictations/${dictationId}/Attachments/uploadSlots/${slotId}") {
            httpClient.put {
                apiUrl(it, userId, 2)
                json()
                setBody(UpdateSlotStatusDto(slotStatus.toString()))
            }
        }
    }

    override suspend fun getAttachmentSlotStatus(
            userId: String,
            dictationId: String,
            slotId: String
    ): Either<SlotStatus, ApiError> {

        // The raw slotState from the DTO is turned into a SlotStatus by SlotStatus.fromId.
        return safeCall(userId, "dictations/${dictationId}/Attachments/uploadSlots/${slotId}") {
            val statusDto = httpClient.get {
                apiUrl(it, userId, 2)
                json()
            }.body<SlotStatusDto>()
            SlotStatus.fromId(statusDto.slotState)
        }
    }

    override suspend fun downloadAttachment(
        userId: String,
        attachment: Attachment,
        destinationFile: File,
        onProgress: (Long,Long?) -> Unit
    ): Either<Boolean,ApiError> = safeCall(userId, "dictations/${attachment.dictationId}/attachments/${attachment.id}/download") { endPoint ->
        logger.i("TypeVersion: ${attachment.category.toAttachmentTypeVersion()}")
        // The typeVersion parameter is chosen from the attachment's category. METADATA, AUDIO,
        // TRANSCRIPTION and SUMMARY send "DictationFile"; every other category sends "Attachment".
        val statement = httpClient.prepareGet {
            apiUrl(endPoint, userId, 1)
            parameter("typeVersion", attachment.category.toAttachmentTypeVersion())
        }
        // As in downloadDictationFiles, a failure caught in downloadFile returns Success(false).
        downloadFile(statement, destinationFile, onProgress)
    }

    /**
     * The request is built by updateValviTroCall and invoked with the path from safeCall. A 401
     * retry therefore rebuilds the same PUT.
     */
    override suspend fun updateValviTro(
        userId: String,
        dictation: Dictation,
        metadataFileHash: String?
    ): Either<String, ApiError> = safeCall(userId, "dictations/${dictation.id}/properties",) { endPoint ->
        updateValviTroCall(dictation, metadataFileHash, userId).invoke(endPoint)
    }

    /**
     * Builds the PUT of the dictation's editable properties to the given path, based on the
     * metadata file hash the change starts from. The call returns the server's new metadata file
     * hash, or an empty string when the response has none.
     */
    private fun updateValviTroCall(dictation: Dictation, metadataFileHash: String?, userId: String): suspend (String) -> String = { path ->
        val dueDate = if (dictation.dueDateMillisecondsUtc > 0)
            timeFormatter.format(dictation.dueDateMillisecondsUtc, "yyyy-MM-dd'T'HH:mm:ss.SSS", false)
        else null
        httpClient.put {
            apiUrl(path, userId, 1)
            json()
            // The DTO takes its arguments by position, so their order must match
            // UpdateValviTroRequestDto's constructor. dueDate is null unless the due date is
            // positive; for example, 0 sends null.
            setBody(
                UpdateValviTroRequestDto(
                    metadataFileHash,
                    dictation.stateId,
                    dictation.title,
                    dictation.priority,
                    dictation.workType,
                    dictation.category,
                    dictation.comment,
                    dictation.custom1,
                    dictation.custom2,
                    dictation.custom3,
                    dictation.custom4,
                    dictation.custom5,
                    dictation.department,
                    dictation.keyword,
                    dictation.dpmBarcode,
                    dueDate,
                )
            )
        }.body<UpdateValviTroResponseDto>().metadataFileHash.orEmpty()
    }

    override suspend fun updateDictationState(
        userId: String,
        dictationId: String,
        stateId: Int,
        metadataFileHash: String?
    ): Either<String, ApiError> = safeCall(userId, "dictations/${dictationId}/state") { endPoint ->
        val dto = UpdateDictationStateRequestDto(
            metadataFileHash = metadataFileHash,
            state = stateId
        )
        // The state change answers with the same response DTO as the property update. The new
        // metadata hash becomes the result, or an empty string when the response has none.
        val response = httpClient.put {
            apiUrl(endPoint, userId, 1)
            json()
            setBody(dto)
        }.body<UpdateValviTroResponseDto>()
        response.metadataFileHash.orEmpty()
    }

    override suspend fun updateDictationAudio(
        userId: String,
        dictationId: String,
        dictationFile: File
    ): Either<String, ApiError> = safeCall(userId, "dictations/${dictationId}/audio", false) { endPoint ->
        // File metadata fields followed by the raw audio bytes as a file part
        val multiPartFormDataContent = formData {
            append("Name", "dictationFile")
            append("FileName", dictationFile.name)
            append("Length", dictationFile.sizeBytes)
            append(
                key = "dictationFile",
                value = ByteReadPacket(dictationFile.readBytes()),
                headers = Headers.build {
                    append(HttpHeaders.ContentType, contentTypeExtractor.extract(dictationFile.absolutePath).orEmpty())
                    append(HttpHeaders.ContentDisposition, "filename=${dictationFile.name}")
                    append(HttpHeaders.ContentLength, dictationFile.sizeBytes.toString())
                }
            )
        }
        // The request is sent as a PUT, unlike the initial upload's POST. The server's new
        // metadata hash is returned, as with the other update calls.
        val response = httpClient.request {
            method = HttpMethod.Put
            setBody(MultiPartFormDataContent(multiPartFormDataContent))
            apiUrl(endPoint, userId, 1)
        }.body<UpdateValviTroResponseDto>()
        response.metadataFileHash.orEmpty()
    }

    /**
     * isNuanceJob is passed on as logNuanceXmlJobInfoEvent and ends up in the DTO's isNuanceJob
     * field.
     */
    override suspend fun sendToSpeechRecognition(
        userId: String,
        dictationId: String,
        metadataFileHash: String?,
        languageCode: String,
        numberOfSpeakers: Int,
        isNuanceJob: Boolean?
    ): Either<Unit, ApiError> = safeCall(userId, "dictations/$dictationId/transcriptions/speechRecognition") { endPoint ->
        sendToSpeechRecognitionCall(
            languageCode = languageCode,
            baseMetadataFileHash = metadataFileHash,
            logNuanceXmlJobInfoEvent = isNuanceJob,
            numberOfSpeakers = numberOfSpeakers,
            userId = userId
        ).invoke(endPoint)
    }

    /**
     * Builds the POST that hands the dictation to speech recognition at the given path. The
     * language is sent as its alpha3 code; more than one speaker marks the job as multi-speaker.
     */
    private fun sendToSpeechRecognitionCall(
        languageCode: String,
        baseMetadataFileHash: String?,
        logNuanceXmlJobInfoEvent: Boolean?,
        numberOfSpeakers: Int,
        userId: String,
    ): suspend (String) -> Unit = { path ->
        val languageId3 = alpha2ToAlpha3LanguageCodes(languageCode, logger)
        val body =
            if (numberOfSpeakers > 1) {
                // For more than one speaker, the DTO gets the speaker count and true. For example,
                // 2 speakers give (hash, "eng-USA", 2, true, flag) when the code is "en-US".
                SendToSpeechRecognitionRequestDto(baseMetadataFileHash, languageId3, numberOfSpeakers, true, logNuanceXmlJobInfoEvent)
            } else {
                // With 0 or 1 speakers, the count and the multi-speaker flag are left to the DTO's
                // defaults.
                SendToSpeechRecognitionRequestDto(baseMetadataFileHash, languageId3, isNuanceJob = logNuanceXmlJobInfoEvent)
            }
        httpClient.post {
            apiUrl(path, userId, 1)
            json()
            setBody(body)
        }.body<String>()
    }

    override suspend fun sendToTranscriptionService(
        userId: String,
        dictationId: String,
        metadataFileHash: String?,
        numberOfSpeakers: Int
    ): Either<Unit, ApiError> = safeCall(userId, "dictations/$dictationId/transcriptions/transcriptionService") {
        // The body holds only the hash and the speaker count. The response text is read and
        // dropped.
        val body = SendToTranscriptionRequestDto(
            metadataFileHash,
            numberOfSpeakers
        )
        httpClient.post {
            apiUrl(it, userId = userId, apiVersion = 1)
            json()
            setBody(body)
        }.body<String>()
    }

    /**
     * Null labels and typist ids become empty strings, and null Nuance and admin-lock flags become
     * false. The returned entity holds no nulls for those fields.
     */
    override suspend fun getSubscriptionAndUserInfo(userId: String): Either<SubscriptionAndUserInfo, ApiError> =
        safeCall(userId, "settings/subscriptionAndUserInfo") {
            httpClient.get {
                apiUrl(it, userId = userId, apiVersion = 1)
                json()
            }.body<SubscriptionAndUserInfoDto>().also { logger.i("STT and TS info: $it") }
                .let {
                    // The response carries no language list and no multi-speaker flag: the list is
                    // always empty and multi-speaker transcription is always false.
                    SubscriptionAndUserInfo(
                        transcriptionServiceEnabled = it.transcriptionServiceEnabled,
                        transcriptionServiceAvailableMinutes = it.transcriptionServiceAvailableMinutes,
                        sttForUserEnabled = it.sttServiceForUserEnabled,
                        preferredLanguageCodes = emptyList(),
                        isMultiSpeakerTranscriptionEnabled = false,
                        sttCorrectionPendingFlowEnabled = it.correctionPendingEnabled,
                        emailSendingEnabled = it.isEmailSendingEnabled,
                        isSRTrialMinutes = it.isSRTrialMinutes,
                        custom1Label = it.custom1Label ?: "",
                        custom2Label = it.custom2Label ?: "",
                        custom3Label = it.custom3Label ?: "",
                        custom4Label = it.custom4Label ?: "",
                        custom5Label = it.custom5Label ?: "",
                        userPropertyOptions = mapUserPropertyOptions(it.propOptions),
                        isNuanceLicensed = it.isNuanceLicensed ?: false,
                        preferredTypistId = it.preferredTypistTeam ?: "",
                        alternativeTypistId = it.alternateTypistTeam ?: "",
                        isPreferredTypistLocked = it.isPreferredTypistTeamConfiguredByAdmin ?: false,
                        isAlternativeTypistLocked = it.isAlternateTypistTeamConfiguredByAdmin ?: false
                    )
                }
        }

    // Groups the options by property name and maps each group to {property id -> sorted option values};
    // unknown property names get the id -1.
    private fun mapUserPropertyOptions(userPropertyOptions: List<UserPropertyOptionDto>?): List<Map<Int, List<String>>> =
        mutableListOf<Map<Int, List<String>>>().apply {
            // groupBy keeps the first-appearance order of names. Each group becomes its own
            // single-entry map, with its values sorted. For example, WORK_TYPE options "B","A"
            // followed by a DEPARTMENT option "X" give [{WORK_TYPE.id: [A, B]}, {DEPARTMENT.id:
            // [X]}]. A null list gives an empty list. Each unknown name adds its own map keyed -1,
            // so -1 can appear more than once.
            userPropertyOptions?.groupBy { it.name }?.forEach { (name, optionsList) ->
                this.add(
                    mapOf(
                        when (name) {
                            UserPropertyOptionType.WORK_TYPE.value -> DictationPropertyType.WORK_TYPE.id
                            UserPropertyOptionType.DEPARTMENT.value -> DictationPropertyType.DEPARTMENT.id
                            UserPropertyOptionType.CATEGORY.value -> DictationPropertyType.CATEGORY.id
                            UserPropertyOptionType.KEYWORD.value -> DictationPropertyType.KEYWORD.id
                            UserPropertyOptionType.CUSTOM_ATTRIBUTE_1.value -> DictationPropertyType.CUSTOM_ATTRIBUTE_1.id
                            UserPropertyOptionType.CUSTOM_ATTRIBUTE_2.value -> DictationPropertyType.CUSTOM_ATTRIBUTE_2.id
                            UserPropertyOptionType.CUSTOM_ATTRIBUTE_3.value -> DictationPropertyType.CUSTOM_ATTRIBUTE_3.id
                            UserPropertyOptionType.CUSTOM_ATTRIBUTE_4.value -> DictationPropertyType.CUSTOM_ATTRIBUTE_4.id
                            UserPropertyOptionType.CUSTOM_ATTRIBUTE_5.value -> DictationPropertyType.CUSTOM_ATTRIBUTE_5.id
                            else -> -1
                        }.let { propertyId ->
                            optionsList.sortedBy { it.value }.map { it.value }
                                .let { listOfValues ->
                                    propertyId to listOfValues
                                }
                        }
                    )
                )
            }
        }

    /**
     * Only the account id, the three ndevsr credit values and the trial flag are kept from the
     * DTO.
     */
    override suspend fun getUserCreditInfo(userId: String): Either<UserCreditInfo, ApiError> =
        safeCall(userId, "settings/userCreditInfo") {
            httpClient.get {
                apiUrl(it, userId = userId, apiVersion = 1)
                json()
            }.body<UserCreditInfoDto>().also { logger.i("User free credit info: $it") }.let {
                // The ndevsr credit fields are mapped to the credit fields one to one, with no unit
                // conversion.
                UserCreditInfo(
                    accountId = it.accountID,
                    maxFreeCredit = it.ndevsrMaxFreeCredit,
                    usedFreeCredit = it.ndevsrUsedFreeCredit,
                    maxPurchasedCredit = it.ndevsrMaxPurchasedCredit,
                    isSRTrialMinutes = it.isSRTrialMinutes
                )
            }
        }

    /**
     * The request is a PATCH carrying the typist id and the isAlternative flag. The same call
     * therefore sets either the preferred or the alternative typist team.
     */
    override suspend fun setPreferredAlternativeTypist(
        userId: String,
        typistId: String,
        isAlternative: Boolean
    ): Either<Unit, ApiError> = safeCall(userId, "settings/preferredAlternateTypistTeam") {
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

    /**
     * The POST has no body. The dictation id only appears in the path.
     */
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
        onProgress: (current: Long, total: Long?) -> Unit,
    ): Boolean = runBlocking {
        // Every failure is turned into false inside this function. Callers go through safeCall and
        // see Success(false) rather than a Failure.
        try {
            // Returning true inside execute means true is reported only after the whole body has
            // been written to the file.
            statement.execute { response ->
                val source = response.bodyAsChannel()
                // The file is emptied before the first chunk is written, so content from an
                // earlier download is dropped. An empty body leaves an empty file and still
                // returns true.
                destinationFile.overwrite(ByteArray(0))
                // DEFAULT_BUFFER_SIZE is the Kotlin standard library's 8 KiB buffer size, used as
                // the upper limit for each readRemaining call.
                val bufferSize = DEFAULT_BUFFER_SIZE.toLong()
                var totalRead = 0L
                while (!source.isClosedForRead) {
                    val bytes = source.readRemaining(bufferSize).readBytes()
                    // An empty read at the end of the channel adds nothing.
                    if (bytes.isEmpty()) continue
                    totalRead += bytes.size
                    destinationFile.append(bytes)
                    // The total passed to onProgress is -1, not null, when the response has no
                    // Content-Length. For a 20000-byte body read in full chunks, the calls are
                    // (8192, 20000), (16384, 20000) and (20000, 20000).
                    onProgress(totalRead, response.contentLength() ?: -1)
                }
                true
            }
        }
        catch (e: ClientRequestException) {
            // For this exception type, the log includes the response status along with the
            // message.
            logger.e("Failed to download file '$destinationFile' - '${e.response.status}')", e.message)
            false
        }
        catch (e: Exception) {
            // An exception whose message is exactly "Canceled" is not logged, but still returns
            // false.
            if (e.message != "Canceled")
                logger.e("Failed to download file '$destinationFile'", e.message)
            false
        }
    }

    private suspend fun <T> safeCall(userId: String, callName: String, isRetry: Boolean = false, call: suspend (String) -> T): Either<T, ApiError> {
        try {
            logger.i("Making API call: '$callName'")
            // The lambda receives callName as its path, which is why callers pass the relative API
            // path as the call name.
            return Success(call(callName))
                .also { logger.i("API call '$callName' successful: ${it.value}") }
        }
        catch (throwable: Throwable) {
            logger.e("API call '$callName' failed!", throwable.message)
            try {
                // Reading the error body can itself throw. It is caught on its own, so the
                // original throwable is still mapped to an ApiError below.
                if (throwable is ResponseException)
                    logger.e("Error response: ${throwable.response.bodyAsText()}")
            }
            catch (e: Throwable) {
                logger.e("Could not read error response!")
            }
            val error = throwable.toApiError()
            // The conditions short-circuit, so renewLogin runs only for a 401 on a first attempt.
            // If the retry also returns 401, the result is Failure(ClientError 401) with no second
            // renewal. If renewal fails, the first 401 is returned.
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
     * The checks run in order. A 4xx exception becomes ClientError and a 5xx exception becomes
     * ServerError, both with the status code. Anything else becomes NetworkError when the
     * connection type is NONE, and UnexpectedError wrapping the throwable otherwise.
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

    /**
     * Sets the request Content-Type to application/json. Some GETs here set it as well, even
     * though they send no body.
     */
    @PublishedApi
    internal fun HttpRequestBuilder.json() = contentType(ContentType.Application.Json)

    // Adds the auth headers and fully initializes the request to the given API sub URL constructed
    // from the base URL, given api version and the actual sub url.
    // e.g.: apiUrl("Dictations", userId) will result in:
    // -> http://server:port/api/v(Version)/Dictations
    private suspend fun HttpRequestBuilder.apiUrl(path: String, userId: String, apiVersion: Int = this@SpeechLiveDictationApi.apiVersion) {
        // Auth headers for this userId are appended on every request build, so a retry after
        // renewLogin picks up the renewed values.
        identityService.authHeaders(userId).forEach { (name, value) -> headers.append(name, value) }
        // A failed endpoint lookup is only logged. The base becomes empty and the URL is just
        // "/path". For a base B, version 2 and path "x/y", the URL is "B/api/v2/x/y".
        url(when (val configResult = identityService.getEndpointConfiguration(userId, ApiEndpoint.DICTATION_API)) {
            is Failure -> {
                logger.e("Failed to receive endpoint configuration URL!", configResult.error.toString())
                ""
            }
            is Success -> "${configResult.value}/api/v%apiVersion%".replace("%apiVersion%", apiVersion.toString())
        } + "/$path")
    }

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
         * Holds the same placeholder text that apiUrl writes and replaces inline.
         */
        const val API_VERSION_PLACEHOLDER = "%apiVersion%"

        /**
         * Maps the four dictation file categories to "DictationFile" and all others to
         * "Attachment", for downloadAttachment's typeVersion parameter.
         */
        fun DictationFileCategory.toAttachmentTypeVersion(): String =
            when (this) {
                DictationFileCategory.METADATA,
                DictationFileCategory.AUDIO,
                DictationFileCategory.TRANSCRIPTION,
                DictationFileCategory.SUMMARY -> "DictationFile"

                else -> "Attachment"
            }

        /**
         * createdAt fills two positional fields of Attachment. Missing name, hash, MIME type and
         * user fields become empty strings, and dates are parsed as UTC.
         */
        private fun attachmentResponseToAttachment(attachmentInfoDto: AttachmentInfoDto, timeFormatter: TimeFormatter) =
            parseApiDateTime(attachmentInfoDto.createdAt, timeFormatter).let { createdAt ->
                Attachment(
                    attachmentInfoDto.id,
                    attachmentInfoDto.dictationId,
                    attachmentInfoDto.name ?: "",
                    attachmentInfoDto.sizeBytes,
                    attachmentInfoDto.fileHash ?: "",
                    createdAt,
                    createdAt,
                    parseApiDateTime(attachmentInfoDto.modifiedAt, timeFormatter),
                    attachmentInfoDto.mimeType ?: "",
                    attachmentInfoDto.category,
                    attachmentInfoDto.createdBy ?: "",
                    attachmentInfoDto.modifiedBy ?: ""
                )
            }

        // Tries the format with fractional seconds first and falls back to the one without them
        private fun parseApiDateTime(dateTime: String?, timeFormatter: TimeFormatter, useLocalTimezone: Boolean = false) = dateTime?.let {
            // Null or blank input gives 0. The code treats 0 from parse as a failed match, so a
            // string without fractional seconds first yields 0 from the ".SSS" format and is then
            // parsed with the plain format.
            if (it.isNotBlank())
                timeFormatter.parse(it, "yyyy-MM-dd'T'HH:mm:ss.SSS", useLocalTimezone).let { timeWithFraction ->
                    if (timeWithFraction != 0L) timeWithFraction
                    else timeFormatter.parse(it, "yyyy-MM-dd'T'HH:mm:ss", useLocalTimezone)
                }
            else 0L
        } ?: 0L

        /**
         * Only a dictation that has a file of the AUDIO category is mapped. Inside run, name
         * refers to that audio file's name, which becomes the dictation's file name.
         */
        private fun dictationResponseToDictation(item: DictationInfoDto, isArchived: Boolean, timeFormatter: TimeFormatter, logger: Logger) =
            item.files.firstOrNull { it.category == DictationFileCategory.AUDIO.id }?.run {
                val lastChangeDateTimeUtc = parseApiDateTime(item.lastChangeDateTimeUtc, timeFormatter)
                val assignedToName = item.assignedTo?.name.orEmpty()
                // Strips the suffix that matches the assignment type. For example, a TEAM assignee
                // "Office (Multiple team)" is shown as "Office". Other types, or a suffix that
                // does not match its type, keep the name unchanged.
                val assignedToDisplayName = when {
                    item.assignedTo?.assignmentType == AssigneeType.TEAM.id ->
                        assignedToName.replace(" (Multiple team)", "")

                    item.assignedTo?.assignmentType == AssigneeType.PRIVATE.id ->
                        assignedToName.replace(" (Unassigned)", "")

                    item.assignedTo?.assignmentType == AssigneeType.SINGLE.id ->
                        assignedToName.replace(" (Typist)", "")

                    item.assignedTo?.assignmentType == AssigneeType.DEFAULT.id ->
                        assignedToName.replace(" (Default Team)", "")

                    else -> assignedToName
                }

                // Only createDateTime is parsed in the local timezone. The change, upload,
                // creation UTC and due dates are parsed as UTC.
                Dictation(
                    item.id,
                    item.state,
                    isArchived,
                    item.author.id,
                    item.author.friendlyName,
                    item.lastModifiedByUser?.id ?: "",
                    item.lastModifiedByUser?.friendlyName ?: "",
                    item.priority,
                    hasTranscription = (item.hasTranscription == true),
                    hasAttachments = (item.hasAttachments == true),
                    item.metadataHash ?: "",
                    lastChangeDateTimeUtc,
                    parseApiDateTime(item.uploadDateTimeUtc, timeFormatter),
                    parseApiDateTime(item.createDateTime, timeFormatter, true),
                    parseApiDateTime(item.createDateTimeUtc, timeFormatter),
                    item.title ?: "",
                    item.worktype ?: "",
                    item.category ?: "",
                    item.comment ?: "",
                    item.department ?: "",
                    item.keyword ?: "",
                    item.dpmBarcode ?: "",
                    item.custom1 ?: "",
                    item.custom2 ?: "",
                    item.custom3 ?: "",
                    item.custom4 ?: "",
                    item.custom5 ?: "",
                    name ?: "",
                    item.soundLengthInMsec?.toLong() ?: 0,
                    item.audioInformation?.type ?: 0,
                    item.audioInformation?.format ?: 0,
                    item.audioInformation?.numOfChannels ?: 0,
                    item.audioInformation?.sampleRate ?: 0,
                    item.audioInformation?.byteRate ?: 0,
                    item.audioInformation?.blockAlign ?: 0,
                    item.audioInformation?.bitsPerSample ?: 0,
                    assigneeId = item.assignedTo?.id ?: "",
                    assigneeName = assignedToDisplayName,
                    assigneeTypeId = item.assignedTo?.assignmentType ?: AssigneeType.UNKNOWN.id,
                    dueDateMillisecondsUtc = parseApiDateTime(item.dueDateUtc, timeFormatter),
                )
            } ?: run {
                // Returning null here is what lets getDictations skip the item and getDictation
                // report an UnexpectedError.
                logger.w("Dictation ${item.id} has no file of category AUDIO and will be skipped!")
                null
            }

        /**
         * Lists each block id as a Latest entry in the given order. For example, ids [a, b] give
         * the XML declaration followed by
         * <BlockList><Latest>a</Latest><Latest>b</Latest></BlockList>.
         */
        private fun getXMLBlockList(blockIds: List<String>): String {
            var xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><BlockList>"
            for (blockId in blockIds) {
                xml += "<Latest>$blockId</Latest>"
            }
            xml += "</BlockList>"
            return xml
        }

        // Convert alpha2 language code (e.g.: en-US) to alpha3 language code (e.g.: eng-USA)
        internal fun alpha2ToAlpha3LanguageCodes(alpha2LanguageCode: String, logger: Logger): String =
            when (alpha2LanguageCode) {
                "af-ZA" -> "afr-ZAF"
                "ca-ES" -> "cat-ESP"
                "cs-CZ" -> "ces-CZE"
                "da-DK" -> "dan-DNK"
                "de-DE" -> "deu-DEU"
                "el-GR" -> "ell-GRC"
                "en-AU" -> "eng-AUS"
                "en-GB" -> "eng-GBR"
                "en-US" -> "eng-USA"
                "es-ES" -> "spa-ESP"
                "fi-FI" -> "fin-FIN"
                "fr-CA" -> "fra-CAN"
                "fr-FR" -> "fra-FRA"
                "hu-HU" -> "hun-HUN"
                "it-IT" -> "ita-ITA"
                "iw-IL" -> "heb-ISR"
                "nl-NL" -> "nld-NLD"
                "no-NO" -> "nor-NOR"
                "pl-PL" -> "pol-POL"
                "pt-PT" -> "por-PRT"
                "sk-SK" -> "slk-SVK"
                "sv-SE" -> "swe-SWE"
                else -> run {
                    // The return exits alpha2ToAlpha3LanguageCodes itself, so an unmapped code
                    // such as "xx-YY" comes back unchanged and the debug log below is skipped.
                    logger.e("Could not find a matching alpha3 language code for alpha2 code $alpha2LanguageCode! Using the alpha2 code as-is.")
                    return alpha2LanguageCode
                }
            }.also {
                // Logged only for codes found in the table, e.g. "de-DE" mapped to "deu-DEU".
                logger.d("Mapped alpha2 language code $alpha2LanguageCode to alpha3 language code $it.")
            }
    }
}
