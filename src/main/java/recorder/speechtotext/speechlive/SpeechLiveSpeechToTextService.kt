/*
 * Connects to a speech-to-text backend by resolving two base URLs from the identity service (a
 * streaming ingestor and a REST API) and caching them. It then creates a session over REST and
 * opens a SignalR connection, over which audio is uploaded as base64 chunks and recognized text
 * arrives as events. One state field, written only through changeState, drives listener callbacks,
 * and moving to DISCONNECTED also clears the connection, session and dictation ids. The expected
 * order is connect, startRecognition, repeated sendAudio, stopRecognition, then disconnect, and
 * checkConnection guards the middle steps. The REST settings calls share getRestApiEndpointUrl,
 * and the custom command and vocabulary calls also go through safeCall, which maps exceptions to
 * ApiError and retries once after renewing login on a 401.
 */
package recorder.speechtotext.speechlive

import torleza.entity.SpeechRecognitionLanguage
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import kotlinx.coroutines.delay
import login.entity.ApiEndpoint
import login.identity.IdentityService
import recorder.speechtotext.SpeechToTextService
import recorder.speechtotext.entity.CustomCommand
import recorder.speechtotext.entity.RecognizedText
import recorder.speechtotext.entity.SpeechToTextCommand
import recorder.speechtotext.entity.SpeechToTextCommandCategory
import recorder.speechtotext.entity.SpeechToTextCommandList
import recorder.speechtotext.speechlive.dto.BeginNewRecognitionForDesktopAppMethod
import recorder.speechtotext.speechlive.dto.CloseDictationMethod
import recorder.speechtotext.speechlive.dto.CloseDictationReason
import recorder.speechtotext.speechlive.dto.CreateSttSessionResponse
import recorder.speechtotext.speechlive.dto.CustomCommandDto
import recorder.speechtotext.speechlive.dto.PersonalVocabularyDto
import recorder.speechtotext.speechlive.dto.RecognizedTextEvent
import recorder.speechtotext.speechlive.dto.StopRecognitionMethod
import recorder.speechtotext.speechlive.dto.SttApplicationTypeId
import recorder.speechtotext.speechlive.dto.SupportedLanguageDto
import recorder.speechtotext.speechlive.dto.UploadAudioChunkMethod
import recorder.speechtotext.speechlive.dto.VoiceCommandsDto
import util.Either
import util.Failure
import util.Success
import util.environment.EnvironmentInfo
import util.io.Base64Encoder
import util.log.Logger
import util.network.ApiError
import util.network.ClientError
import util.network.NetworkConnectivityMonitor
import util.network.NetworkError
import util.network.ServerError
import util.network.UnexpectedError
import util.network.signalr.SignalR
import util.network.signalr.SignalRConnection

/**
 * Speech to text service implementation which connects to the Speech Live STT service.
 */
class SpeechLiveSpeechToTextService(
    private val httpClient: HttpClient,
    private val identityService: IdentityService,
    private val signalr: SignalR,
    private val base64Encoder: Base64Encoder,
    private val logger: Logger,
    private val environmentInfo: EnvironmentInfo,
    private val networkConnectivityMonitor: NetworkConnectivityMonitor
) : SpeechToTextService {

    /**
     * Written only by changeState; the state getter can also force it to DISCONNECTED when the
     * SignalR connection reports that it has dropped.
     */
    private var internalState = SpeechToTextService.State.DISCONNECTED
    /**
     * A set, so registering the same listener twice still delivers each event to it once.
     */
    private val listeners = mutableSetOf<SpeechToTextService.Listener>()
    /**
     * Assigned only in connect's SignalR success callback, and reset to null by changeState
     * whenever the state becomes DISCONNECTED.
     */
    private var connection: SignalRConnection? = null
    /**
     * Both ids are cleared on DISCONNECTED; the messages that carry them substitute an empty
     * string when either is null.
     */
    private var sessionId: String? = null
    private var dictationId: String? = null
    /**
     * Cached base URLs that changeState never clears, so after the first successful lookup a
     * reconnect skips the identity service.
     */
    private var ingestorUrl: String? = null
    private var apiUrl: String? = null
    /**
     * 16 KiB per upload; sendAudio splits larger buffers, e.g. 40000 bytes become pieces of 16384,
     * 16384 and 7232 bytes.
     */
    override val maxAudioChunkSize = 16 * 1024

    override val state: SpeechToTextService.State
        get() {
            // If connection is null the safe call yields null, which is not DISCONNECTED, so the
            // cached state is returned unchanged.
            if (connection?.state == SignalRConnection.State.DISCONNECTED) {
                // Errors are reported only on the first read that sees the drop; later reads find
                // internalState already DISCONNECTED and stay silent.
                val wasConnected = internalState != SpeechToTextService.State.DISCONNECTED
                changeState(SpeechToTextService.State.DISCONNECTED)
                if (wasConnected) {
                    logger.w("Connection closed unexpectedly")
                    listeners.forEach { it.onRecognitionError() }
                }
            }
            return internalState
        }

    /**
     * Marks the request body as JSON; used by the custom command and vocabulary writes.
     */
    private fun HttpRequestBuilder.json() {
        contentType(ContentType.Application.Json)
    }

    override suspend fun connect(userId: String) {
        logger.i("Connecting to speech-to-text service...")
        // Each failing step below reverts to DISCONNECTED and notifies listeners with
        // onRecognitionError before returning.
        changeState(SpeechToTextService.State.CONNECTING)
        // The ingestor URL is needed first because the SignalR stream URL is built from it.
        val ingestor = fetchIngestorUrl(userId)
        if (ingestor !is Success) {
            changeState(SpeechToTextService.State.DISCONNECTED)
            listeners.forEach { it.onRecognitionError() }
            return
        }
        val api = fetchApiUrl(userId)
        if (api !is Success) {
            changeState(SpeechToTextService.State.DISCONNECTED)
            listeners.forEach { it.onRecognitionError() }
            return
        }
        // The non-null assertion relies on fetchApiUrl having just succeeded, which leaves apiUrl
        // set.
        val newSessionId = createSession(userId, apiUrl!!)
        if (newSessionId == null) {
            changeState(SpeechToTextService.State.DISCONNECTED)
            listeners.forEach { it.onRecognitionError() }
            return
        }
        sessionId = newSessionId
        // The ingestor base URL followed by the streamingRecognition path constant.
        val streamUrl = "$ingestorUrl$STREAMING_RECOGNITION_ENDPOINT"
        logger.i("Connecting to SignalR endpoint: $streamUrl")
        // The first lambda handles a connection failure; the second receives the open connection.
        signalr.connect(streamUrl, { error ->
            changeState(SpeechToTextService.State.DISCONNECTED)
            logger.e("Failed to connect to streaming recognition service!", error)
            listeners.forEach { it.onRecognitionError() }
        }) {
            connection = it
            // Handlers are registered before the state becomes CONNECTED and before listeners are
            // told, so server events that follow have a handler to reach.
            subscribeToEvents(it)
            changeState(SpeechToTextService.State.CONNECTED)
            listeners.forEach { listener -> listener.onConnectionStarted() }
        }
    }

    /**
     * Returns Success at once when a non-blank URL is cached; on failure the field keeps its
     * previous value and the identity error is passed through.
     */
    private suspend fun fetchIngestorUrl(userId: String): Either<Unit, ApiError> {
        if (!ingestorUrl.isNullOrBlank()) {
            return Success(Unit)
        }
        val endpoint = ApiEndpoint.STT_STREAMING_RECOGNITION
        return when (val result = identityService.getEndpointConfiguration(userId, endpoint)) {
            is Success -> {
                ingestorUrl = result.value
                logger.i("Using ingestor URL: $ingestorUrl")
                Success(Unit)
            }
            is Failure -> {
                logger.e("Failed to receive STT ingestor URL!", result.error.toString())
                return Failure(result.error)
            }
        }
    }

    /**
     * Same lazy lookup as fetchIngestorUrl but for the REST base URL; safeCall and
     * getRestApiEndpointUrl's callers depend on it having run first.
     */
    private suspend fun fetchApiUrl(userId: String): Either<Unit, ApiError> {
        if (!apiUrl.isNullOrBlank()) {
            return Success(Unit)
        }
        val endpoint = ApiEndpoint.STT_REST_API
        return when (val result = identityService.getEndpointConfiguration(userId, endpoint)) {
            is Success -> {
                apiUrl = result.value
                // The whole Either result is interpolated here, not just the URL.
                logger.i("Using API URL: $result")
                Success(Unit)
            }
            is Failure -> {
                logger.e("Failed to receive STT API URL!", result.error.toString())
                return Failure(result.error)
            }
        }
    }

    /**
     * Sends auth headers and expects a plain array of language codes. Each code is used as both
     * display text and value and is split on "-": "en-US" gives ("en-US", "en-US", "en", "US"),
     * and "de" gives a region of "". Any failure, including parsing, becomes UnexpectedError, with
     * no login renewal.
     */
    override suspend fun getSupportedNuanceLanguages(userId: String): Either<List<SpeechRecognitionLanguage>, ApiError> {
        val api = fetchApiUrl(userId)
        if (api is Failure) return Failure(api.error)
        val endpoint = getRestApiEndpointUrl(SttRestApiEndpoint.NUANCE_SUPPORTED_LANGUAGES, userId)
        val languages = try {
            val response = httpClient.get {
                url(endpoint)
                identityService.authHeaders(userId).forEach {
                    headers.append(it.key, it.value)
                }
            }
            response.body<Array<String>>().toList()
        } catch (e: Throwable) {
            logger.e("Failed to get supported languages error: ${e.message}", e.message.toString())
            return Failure(UnexpectedError(e))
        }
        logger.i("Supported languages list received $languages")
        val result = languages.map {
            val parts = it.split("-")
            SpeechRecognitionLanguage(it, it, parts.getOrElse(0, { "" }), parts.getOrElse(1, { "" }))
        }
        return Success(result)
    }

    /**
     * Unlike the Nuance variant, this request carries no auth headers and takes its display text
     * from each DTO, while codes are split the same way as in getSupportedNuanceLanguages.
     */
    override suspend fun getSupportedLanguages(userId: String): Either<List<SpeechRecognitionLanguage>, ApiError> {
        val api = fetchApiUrl(userId)
        if (api is Failure) return Failure(api.error)
        val endpoint = getRestApiEndpointUrl(SttRestApiEndpoint.SUPPORTED_LANGUAGES, userId)
        logger.i("Requesting supported languages: $endpoint")
        val languages = try {
            val response = httpClient.get {
                url(endpoint)
            }
            response.body<Array<SupportedLanguageDto>>().toList()
        } catch (e: Throwable) {
            return Failure(UnexpectedError(e))
        }

        logger.i("Supported languages list received $languages")
        val result = languages.map {
            val parts = it.value.split("-")
            SpeechRecognitionLanguage(it.text, it.value, parts.getOrElse(0, { "" }), parts.getOrElse(1, { "" }))
        }
        return Success(result)
    }

    /**
     * The language code becomes the last path segment. The request sends no auth headers, and
     * every failure maps to UnexpectedError.
     */
    override suspend fun getCommands(userId: String, languageCode: String): Either<SpeechToTextCommandList, ApiError> {
        val api = fetchApiUrl(userId)
        if (api is Failure) return Failure(api.error)
        val endpoint = getRestApiEndpointUrl(SttRestApiEndpoint.COMMANDS, userId)
        val url = "$endpoint/$languageCode"
        logger.i("Requesting STT commands: $url")
        val commands = try {
            val response = httpClient.get(url)
            response.body<VoiceCommandsDto>()
        } catch (e: Throwable) {
            return Failure(UnexpectedError(e))
        }
        logger.i("STT commands list received $commands")
        return Success(voiceCommandsDtoToSpeechToTextCommandList(commands))
    }

    /**
     * Runs through safeCall, so a 401 renews login and retries once; a missing commandId in the
     * response becomes an empty string.
     */
    override suspend fun getCustomCommands(userId: String, languageCode: String): Either<List<CustomCommand>, ApiError> {
        return safeCall(userId, "getCustomCommands") {
            val endpoint = getRestApiEndpointUrl(SttRestApiEndpoint.CUSTOM_COMMANDS, userId)
            val url = "$endpoint?languageCode=$languageCode"
            logger.i("Requesting custom STT commands: $url")
            val response = httpClient.get {
                identityService.authHeaders(userId).forEach {
                    headers.append(it.key, it.value)
                }
                url(url)
            }
            response.body<List<CustomCommandDto>>().map {
                CustomCommand(it.active, it.commandId ?: "", it.languageCode, it.command, it.replacement)
            }
        }
    }

    /**
     * The request DTO omits commandId; the command returned by the server is converted back,
     * carrying whatever id it assigned, or "" when absent.
     */
    override suspend fun addCustomCommand(userId: String, command: CustomCommand): Either<CustomCommand, ApiError> {
        return safeCall(userId, "addCustomCommand") {
            val endpoint = getRestApiEndpointUrl(SttRestApiEndpoint.CUSTOM_COMMANDS, userId)
            logger.i("Adding custom STT command: $endpoint")
            val dto = command.run {
                CustomCommandDto(
                    active = active,
                    languageCode = languageCode,
                    command = this.command,
                    replacement = replacement
                )
            }
            val response = httpClient.post {
                identityService.authHeaders(userId).forEach {
                    headers.append(it.key, it.value)
                }
                url(endpoint)
                json()
                setBody(dto)
            }
            val result = response.body<CustomCommandDto>()
            result.run {
                CustomCommand(active, commandId ?: "", languageCode, this.command, replacement)
            }
        }
    }

    /**
     * Unlike add, the DTO here includes the existing commandId, which is how the server identifies
     * the command to replace.
     */
    override suspend fun updateCustomCommand(userId: String, command: CustomCommand): Either<Unit, ApiError> {
        return safeCall(userId, "updateCustomCommand") {
            val endpoint = getRestApiEndpointUrl(SttRestApiEndpoint.CUSTOM_COMMANDS, userId)
            logger.i("Updating custom STT command: $endpoint")
            val dto = command.run {
                CustomCommandDto(active, this.commandId, languageCode, this.command, replacement)
            }
            httpClient.put {
                identityService.authHeaders(userId).forEach {
                    headers.append(it.key, it.value)
                }
                url(endpoint)
                json()
                setBody(dto)
            }.body<Unit>()
        }
    }

    /**
     * The id is appended as a path segment of the custom commands endpoint.
     */
    override suspend fun deleteCustomCommand(userId: String, commandId: String): Either<Unit, ApiError> {
        return safeCall(userId, "deleteCustomCommand") {
            val endpoint = getRestApiEndpointUrl(SttRestApiEndpoint.CUSTOM_COMMANDS, userId)
            val url = "$endpoint/$commandId"
            logger.i("Deleting custom STT command: $url")
            httpClient.delete {
                identityService.authHeaders(userId).forEach {
                    headers.append(it.key, it.value)
                }
                url(url)
                json()
            }.body<Unit>()
        }
    }

    /**
     * The server stores the vocabulary as one comma-separated string, which is split back into a
     * list of entries.
     */
    override suspend fun getVocabulary(
        userId: String,
        subscriptionId: String,
        languageCode: String
    ): Either<List<String>, ApiError> {
        return safeCall(userId, "getVocabulary") {
            val endpoint = getRestApiEndpointUrl(SttRestApiEndpoint.PERSONAL_VOCABULARY, userId)
            val url = "$endpoint/$subscriptionId/$userId/$languageCode"
            logger.i("Requesting personal vocabulary: $url")
            val response = httpClient.get {
                identityService.authHeaders(userId).forEach {
                    headers.append(it.key, it.value)
                }
                url(url)
            }
            val vocabulary = response.body<PersonalVocabularyDto>()
            vocabulary.dictionary.split(",")
        }
    }

    /**
     * Inverse of getVocabulary: the list is joined with commas, e.g. ["alpha", "beta"] becomes
     * "alpha,beta". The language code travels in the body instead of the URL.
     */
    override suspend fun updateVocabulary(
        userId: String,
        subscriptionId: String,
        languageCode: String,
        vocabularyList: List<String>
    ): Either<Unit, ApiError> {
        return safeCall(userId, "updateVocabulary") {
            val endpoint = getRestApiEndpointUrl(SttRestApiEndpoint.PERSONAL_VOCABULARY, userId)
            val url = "$endpoint/$subscriptionId/$userId"
            logger.i("Updating personal vocabulary: $url")
            val vocabulary = PersonalVocabularyDto(
                languageCode,
                false,
                vocabularyList.joinToString(",")
            )
            httpClient.put {
                identityService.authHeaders(userId).forEach {
                    headers.append(it.key, it.value)
                }
                url(url)
                json()
                setBody(vocabulary)
            }.body<Unit>()
        }
    }

    private fun subscribeToEvents(connection: SignalRConnection) {
        // A close from either side moves the state to DISCONNECTED without an error callback,
        // unlike the Error event.
        connection.onClose {
            logger.i("Connection closed")
            changeState(SpeechToTextService.State.DISCONNECTED)
        }
        connection.on("RecognizedText") { data ->
            logger.i("Received RecognizedTextEvent from service: $data")
            // Events whose type string is not recognized by stabilityFromString are logged and
            // dropped rather than forwarded.
            val text = this.toRecognizedText(RecognizedTextEvent(data.toMutableMap()))
            if (text == null) {
                logger.e("Failed to convert event to RecognizedText!")
            } else {
                listeners.forEach { it.onRecognized(text) }
            }
        }
        connection.onVoid("RecognitionCompleted") {
            logger.i("Received RecognitionCompletedEvent from service.")
            // Returning to CONNECTED is what ends stopRecognition's polling loop in the normal
            // case.
            changeState(SpeechToTextService.State.CONNECTED)
        }
        connection.on("Error") { data ->
            logger.e("Received ErrorEvent from service: $data")
            // The connection is torn down before listeners are notified, so their handlers already
            // see DISCONNECTED.
            stopConnection()
            listeners.forEach { it.onRecognitionError() }
        }
    }

    override suspend fun sendAudio(chunk: ByteArray) {
        logger.i("Sending audio chunk of size ${chunk.size}...")
        // Without a session and connection, checkConnection has already disconnected and notified
        // listeners, so the audio is dropped.
        if (!checkConnection()) {
            return
        }
        if(chunk.size > maxAudioChunkSize){
            logger.w("Audio chunk is larger than max message size of $maxAudioChunkSize bytes.")
            logger.w("Splitting into multiple chunks...")
        }
        // Chunking a byte sequence yields lists of boxed bytes, which are turned back into arrays
        // before encoding. Every piece is a separate UploadChunk call with the same dictation and
        // session ids; send failures are only logged.
        chunk.asSequence().chunked(maxAudioChunkSize)
            .forEach { split ->
                val message = UploadAudioChunkMethod()
                message.DataAsBase64 = base64Encoder.encode(split.toByteArray())
                message.DictationId = dictationId ?: ""
                message.WebAccessSessionId = sessionId ?: ""
                message.ApplicationTypeId = applicationTypeId()
                connection?.invoke("UploadChunk", message.map, { error ->
                    logger.e("Failed sending audio chunk to service!", error)
                }) {}
            }
    }

    /**
     * Case-insensitive substring match on the OS name, so "Android 14" maps to ANDROID; any name
     * containing neither token maps to UNKNOWN.
     */
    private fun applicationTypeId(): Int {
        val osName = environmentInfo.osName.lowercase()
        val id = when {
            "android" in osName -> SttApplicationTypeId.ANDROID
            "ios" in osName -> SttApplicationTypeId.IOS
            else -> SttApplicationTypeId.UNKNOWN
        }
        return id.id
    }

    override suspend fun startRecognition(dictationId: String, sampleRate: Int, language: SpeechRecognitionLanguage) {
        logger.i("Starting speech recognition...")
        if (!checkConnection()) {
            return
        }
        // Stored so that later sendAudio and stopRecognition messages refer to this dictation.
        this.dictationId = dictationId
        val message = BeginNewRecognitionForDesktopAppMethod()
        message.WebAccessSessionId = sessionId ?: ""
        message.DictationId = dictationId
        message.SampleRate = sampleRate
        message.RecognitionLanguage = language.languageCode
        message.ApplicationTypeId = applicationTypeId()
        logger.i("Begin message: ${message.map}")
        // Entered before the invoke so that the success callback can move to RECOGNIZING, and a
        // failure falls back to CONNECTED while keeping the connection open.
        changeState(SpeechToTextService.State.STARTING_RECOGNITION)
        connection?.invoke("BeginNewRecognitionForDesktopApp", message.map, { error ->
            changeState(SpeechToTextService.State.CONNECTED)
            logger.e("Failed sending start recognition command to service!", error)
            listeners.forEach { it.onRecognitionError() }
        }) {
            changeState(SpeechToTextService.State.RECOGNIZING)
        }
    }

    override suspend fun stopRecognition() {
        logger.i("Stopping speech recognition...")
        if (!checkConnection()) {
            return
        }
        val message = StopRecognitionMethod()
        message.DictationId = dictationId ?: ""
        message.WebAccessSessionId = sessionId ?: ""
        message.ApplicationTypeId = applicationTypeId()
        // A send failure here disconnects and notifies listeners, which also ends the wait loop
        // below because the state leaves RECOGNIZING.
        connection?.invoke("StopRecognition", message.map, { error ->
            logger.e("Failed sending stop recognition command to service!", error)
            stopConnection()
            listeners.forEach { it.onRecognitionError() }
        }) {}
        // Polls every 50 ms; because the check is strictly greater than, the timeout fires once
        // elapsed reaches 10050, after 201 delays. If the state is not RECOGNIZING when the
        // command is sent, nothing waits.
        val timeout = 10000L
        val interval = 50L
        var elapsed = 0L
        while (internalState == SpeechToTextService.State.RECOGNIZING) {
            if (elapsed > timeout) {
                logger.e("Timeout for StopRecognition command has expired!")
                stopConnection()
                listeners.forEach { it.onRecognitionError() }
                break
            } else {
                elapsed += interval
                delay(interval)
            }
        }
    }

    override suspend fun disconnect() {
        logger.i("Disconnecting from speech-to-text service...")
        // Uses the FINISH reason's server-side name; unlike the other messages it carries no
        // application type id.
        val message = CloseDictationMethod()
        message.Reason = CloseDictationReason.FINISH.serverSideName
        message.DictationId = dictationId ?: ""
        message.WebAccessSessionId = sessionId ?: ""
        // With no connection, the safe call skips the invoke entirely, so neither callback runs
        // and the state is left unchanged. Otherwise the connection is stopped whether the server
        // accepts or rejects the close.
        connection?.invoke("CloseDictation", message.map, { error ->
            logger.e("Failed sending close dictation command to service!", error)
            stopConnection()
        }) {
            stopConnection()
        }
    }

    private fun stopConnection() {
        // Stopping first and then changing state means the DISCONNECTED transition nulls the
        // connection reference after it has been told to stop.
        connection?.stop()
        changeState(SpeechToTextService.State.DISCONNECTED)
    }

    override fun addSttListener(listener: SpeechToTextService.Listener) {
        listeners.add(listener)
    }

    override fun removeSttListener(listener: SpeechToTextService.Listener) {
        listeners.remove(listener)
    }

    private fun changeState(internalState: SpeechToTextService.State) {
        val oldState = this.internalState
        // Repeated requests for the current state are ignored, so listeners never receive a change
        // from a state to itself.
        if (internalState == oldState) {
            return
        }
        // An illegal transition is only logged; the new state is still applied and listeners are
        // still notified.
        if (!oldState.transitionsTo.contains(internalState)) {
            logger.e("Invalid transition from ${this.internalState} to $internalState!")
        }
        // Clearing these here makes every path into DISCONNECTED reset the connection, session and
        // dictation; the cached URLs are kept.
        if (internalState == SpeechToTextService.State.DISCONNECTED) {
            connection = null
            sessionId = null
            dictationId = null
        }
        logger.i("Recognition state changed from $oldState to $internalState.")
        this.internalState = internalState
        listeners.forEach { it.onRecognitionStateChanged(oldState, internalState) }
    }

    /**
     * Creates a session with the user's auth headers and returns its id, or null on failure. A 401
     * on the first attempt triggers a login renewal and one retry with isRetry set, which prevents
     * further recursion. If renewal or the retry fails, the original exception is logged and null
     * returned.
     */
    private suspend fun createSession(userId: String, apiUrl: String, isRetry: Boolean = false): String? {
        val endpoint = getRestApiEndpointUrl(SttRestApiEndpoint.SESSION, userId)
        logger.i("Attempting to create STT session: $endpoint")
        try {
            val response = httpClient.get {
                identityService.authHeaders(userId).forEach {
                    headers.append(it.key, it.value)
                }
                url(endpoint)
            }
            val result = response.body<CreateSttSessionResponse>()
            logger.i("Created STT session with ID: ${result.sessionID}")
            return result.sessionID
        } catch (e: Throwable) {
            when {
                e is ClientRequestException && e.response.status == HttpStatusCode.Unauthorized -> {
                    if (!isRetry) {
                        when (identityService.renewLogin(userId)) {
                            is Success -> {
                                logger.i("Retrying creating session after renewing login...")
                                val retriedSessionId = createSession(userId, apiUrl, true)
                                if (retriedSessionId != null) {
                                    return retriedSessionId
                                }
                            }
                            is Failure -> null
                        }
                    }
                }
            }
            logger.e("Creating STT session failed with error!", e.stackTraceToString())
            return null
        }
    }

    /**
     * Ensures the API URL is known, runs the call and wraps its value in Success; the lambda
     * receives callName as its argument. A URL lookup failure returns without renewing login.
     * Thrown errors are logged, with the response body when available, and mapped by toApiError. A
     * 401 ClientError renews login and repeats the whole call once with isRetry set; anything else
     * becomes Failure.
     */
    private suspend fun <T> safeCall(userId: String, callName: String, isRetry: Boolean = false, call: suspend (String) -> T): Either<T, ApiError> {
        logger.i("Making API call: '$callName'")
        return try {
            when (val api = fetchApiUrl(userId)) {
                is Success -> {
                    val value = call(callName)
                    val result = Success(value)
                    logger.i("API call '$callName' successful: ${result.value}")
                    result
                }
                is Failure -> return Failure(api.error)
            }
        } catch (e: Throwable) {
            logger.e("API call '$callName' failed!", e.message)
            if (e is ResponseException) {
                try {
                    // Reading the body can itself throw, so it is wrapped in its own try/catch to
                    // keep the original error's handling intact.
                    logger.e("Error response: ${e.response.bodyAsText()}")
                } catch (e: Throwable) {
                    logger.e("Could not read error response!")
                }
            }
            val apiError = toApiError(e)
            if (apiError is ClientError && apiError.code == 401) {
                if (!isRetry) {
                    when (identityService.renewLogin(userId)) {
                        is Success -> {
                            logger.i("Retrying $callName after renewing login...")
                            return safeCall(userId, callName, true, call)
                        }
                        is Failure -> null
                    }
                }
            }
            Failure(apiError)
        }
    }

    private fun checkConnection(): Boolean {
        // Both a session id and a connection are required; if either is missing the service is
        // forced to DISCONNECTED and listeners get an error, so callers only need to return.
        if (sessionId == null || connection == null) {
            logger.e("Attempting to communicate with service while no connection is active!")
            stopConnection()
            listeners.forEach { it.onRecognitionError() }
            return false
        }
        return true
    }

    /**
     * 4xx responses become ClientError and 5xx become ServerError, each keeping the status code.
     * Any other throwable becomes NetworkError when the device reports no connection, otherwise
     * UnexpectedError.
     */
    private suspend fun toApiError(cause: Throwable): ApiError {
        return when (cause) {
            is ClientRequestException ->
                ClientError(cause.response.status.value, message = cause.message, cause = cause)
            is ServerResponseException ->
                ServerError(cause.response.status.value, message = cause.message, cause = cause)
            else -> {
                if(networkConnectivityMonitor.getConnectionType() == NetworkConnectivityMonitor.ConnectionType.NONE){
                    NetworkError()
                } else {
                    UnexpectedError(cause)
                }
            }
        }
    }

    /**
     * Returns null when the event type does not map to a stability; the text itself is copied as
     * is.
     */
    private fun toRecognizedText(event: RecognizedTextEvent): RecognizedText? {
        val stability = stabilityFromString(event.type)
        if (stability == null) {
            logger.e("Failed deserialize ${event.type} to RecognizedText.Stability!")
            return null
        }
        return RecognizedText(event.recognizedText, stability)
    }

    /**
     * Looks up the ingestor URL first, ignoring the result, so the comparison below uses a
     * populated value when one can be fetched. When both base URLs are equal the path goes under
     * /api, otherwise under /api/v1. With apiUrl "A" and ingestorUrl "B", SESSION gives
     * "A/api/v1/login/createNewSession".
     */
    suspend fun getRestApiEndpointUrl(endpoint: SttRestApiEndpoint, userId: String): String {
        fetchIngestorUrl(userId)
        return if (apiUrl == ingestorUrl) {
            "$apiUrl/api${endpoint.path}"
        } else {
            "$apiUrl/api/v1${endpoint.path}"
        }
    }

    /**
     * Paths are relative to the /api or /api/v1 prefix chosen by getRestApiEndpointUrl.
     */
    enum class SttRestApiEndpoint(val path: String) {
        SESSION("/login/createNewSession"),
        SUPPORTED_LANGUAGES("/settings/getSupportedLanguages"),
        NUANCE_SUPPORTED_LANGUAGES("/SupportedLanguages/Nuance"),
        COMMANDS("/settings/getTextReplacement"),
        CUSTOM_COMMANDS("/customvoicecommands"),
        PERSONAL_VOCABULARY("/Settings/RecognitionSettings")
    }

    companion object {
        /**
         * Appended directly to the ingestor base URL in connect.
         */
        const val STREAMING_RECOGNITION_ENDPOINT = "/streamingRecognition"

        /**
         * Exact, case-sensitive match on the server's event type strings; any other value yields
         * null, which makes toRecognizedText drop the event.
         */
        fun stabilityFromString(value: String): RecognizedText.Stability? {
            return when (value) {
                "Final" -> RecognizedText.Stability.FINAL
                "HighStability" -> RecognizedText.Stability.HIGH
                "LowStability" -> RecognizedText.Stability.LOW
                else -> null
            }
        }

        /**
         * Builds three categories in a fixed order: spacings, punctuations, then signs. Spacing
         * commands get an empty value. Punctuation and sign entries expand into one command per
         * spoken text, all sharing the entry's value, so an entry "." with texts ["period", "full
         * stop"] yields two commands.
         */
        fun voiceCommandsDtoToSpeechToTextCommandList(dto: VoiceCommandsDto): SpeechToTextCommandList {
            val spacings = SpeechToTextCommandCategory(dto.spacingsHeader, dto.spacings.map { SpeechToTextCommand("", it) })
            val punctuations = SpeechToTextCommandCategory(dto.punctuationsHeader, dto.punctuations.flatMap { punctuation ->
                punctuation.texts.map {
                    SpeechToTextCommand(punctuation.value, it)
                }
            })
            val signs = SpeechToTextCommandCategory(dto.signsHeader, dto.signs.flatMap { punctuation ->
                punctuation.texts.map {
                    SpeechToTextCommand(punctuation.value, it)
                }
            })
            return SpeechToTextCommandList(dto.title, listOf(spacings, punctuations, signs))
        }
    }
}
