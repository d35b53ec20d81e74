// Stand-in for the servers the app talks to and that cannot be had here: the dictation service's
// identity (sign-in and accounts), dictation, admin and speech-to-text APIs with its SignalR hub,
// the on-premises enterprise server and the remote device manager. One okhttp MockWebServer on
// 127.0.0.1 serves them all from state kept in memory; runs and tests fill that state through the
// setup calls below, nothing is answered from canned data.
// It also stands in for the feature-flag service: the flags a run sets, fetched by the ConfigCat
// client's stand-in (stubs/android/com/configcat).

package stubs.server

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.Closeable
import java.net.InetAddress
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.TimeZone
import java.util.UUID

/**
 * An account as the setup call creates it. Everything a licence or subscription check reads comes
 * from here, and the defaults grant nothing: no active subscription, no package, no
 * speech-recognition minutes, no transcription-service minutes, no enterprise licence, no e-mail
 * sending, no correction-pending flow, no typist set by an admin, no property labels or options.
 *
 * [service] is "speechlive" (signs in through the identity API) or "speechexec_enterprise" (signs
 * in at the enterprise server). [speechRecognitionMinutes] are trial minutes; with
 * [speechRecognitionPackage] speech recognition is bought and not counted in minutes.
 * [adminPreferredTypist] and [adminAlternateTypist] are typist ids an admin set for the account;
 * [customLabels] name the custom properties 1 to 5; [propertyOptions] are the values offered per
 * property option name (as UserPropertyOptionType names them), in order; [preferredLanguages] are
 * the enterprise user's speech-recognition languages.
 */
data class Account(
    val email: String,
    val password: String,
    val service: String = "speechlive",
    val roles: List<String> = listOf("author"),
    val subscriptionState: String = "expired",
    val subscriptionPackage: String = "",
    val speechRecognitionMinutes: Double = 0.0,
    val speechRecognitionPackage: Boolean = false,
    val transcriptionServiceMinutes: Double = 0.0,
    val enterpriseLicence: Boolean = false,
    val name: String = "",
    val region: String = "eu",
    val subscriptionName: String = "",
    val isTrial: Boolean = false,
    val isMfaRequirementSatisfied: Boolean = true,
    val id: String = "",
    val subscriptionId: Int = 0,
    val emailSending: Boolean = false,
    val correctionPending: Boolean = false,
    val adminPreferredTypist: String = "",
    val adminAlternateTypist: String = "",
    val customLabels: List<String> = emptyList(),
    val propertyOptions: Map<String, List<String>> = emptyMap(),
    val preferredLanguages: List<String> = emptyList(),
)

/** A typist or typist team that dictations can be assigned to (assignmentType as AssigneeType ids). */
data class Typist(val id: String, val name: String, val assignmentType: Int = 4)

/** An account with what the server learns about it while the run goes on. */
class AccountState internal constructor(account: Account) {
    @Volatile
    var account: Account = account
        internal set

    /** Speech-recognition minutes used so far (counted against the trial minutes). */
    @Volatile
    var usedSpeechRecognitionMinutes: Double = 0.0
        internal set
    internal var preferredTypist = account.adminPreferredTypist
    internal var alternateTypist = account.adminAlternateTypist

    val isActive: Boolean get() = account.subscriptionState.equals("active", ignoreCase = true)

    /** Speech recognition is open to an active account with a package or with trial minutes left. */
    val mayUseSpeechRecognition: Boolean
        get() = isActive && (account.speechRecognitionPackage ||
            account.speechRecognitionMinutes - usedSpeechRecognitionMinutes > 0)
}

/** Answers a request with [status] and [body] from anywhere inside a handler. */
internal class Refused(val status: Int, val body: String = "") : RuntimeException("HTTP $status $body")

/**
 * The stand-in server. [start] binds 127.0.0.1 on a free port; [close] stops it.
 *
 * Addresses for the app: [identityUrl] for `speechlive.identity.url`, [probeUrl] for
 * `speechlive.connectivity.probe.url`, [enterpriseUrl] for the enterprise login screen, [prdmUrl]
 * for the device-manager URL, [flagsUrl] for `speechlive.configcat.url`. The identity API's
 * endpoint configuration points the dictation, speech-to-text and ingestor endpoints at this same server.
 */
class StandInServer : Closeable {
    private val server = MockWebServer()
    internal val lock = Any()
    internal val accounts = mutableListOf<AccountState>()
    internal val typists = mutableListOf<Typist>()
    internal val identity = IdentityStandIn(this)
    internal val dictations = DictationStandIn(this)
    internal val speechToText = SpeechToTextStandIn(this)
    internal val enterprise = EnterpriseStandIn(this)
    internal val prdm = PrdmStandIn()
    private val flags = java.util.concurrent.ConcurrentHashMap<String, JsonPrimitive>()

    val baseUrl: String get() = "http://127.0.0.1:${server.port}"
    val identityUrl: String get() = "$baseUrl/g/is/api/v%apiVersion%/auth"
    val probeUrl: String get() = "$baseUrl/"
    val enterpriseUrl: String get() = "$baseUrl/see"
    val prdmUrl: String get() = "$baseUrl/prdm"
    val flagsUrl: String get() = "$baseUrl/flags"

    fun start(): StandInServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = route(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    override fun close() = server.shutdown()

    // region setup

    /** Creates an account; returns it with its id and subscription id filled in. */
    fun addAccount(account: Account): Account = synchronized(lock) {
        val created = account.copy(
            id = account.id.ifEmpty { UUID.randomUUID().toString() },
            subscriptionId = if (account.subscriptionId != 0) account.subscriptionId else 1000 + accounts.size,
            name = account.name.ifEmpty { account.email.substringBefore("@") },
        )
        accounts += AccountState(created)
        created
    }

    fun addTypist(typist: Typist) = synchronized(lock) { typists += typist }

    /** The configuration XML the device manager hands out. */
    fun setPrdmConfiguration(xml: String) { prdm.configuration = xml }

    /** Sets the feature flag [key], which the app's ConfigCat client fetches from [flagsUrl]; until [clearFlags]. */
    fun setFlag(key: String, value: Boolean) { flags[key] = JsonPrimitive(value) }
    fun setFlag(key: String, value: Number) { flags[key] = JsonPrimitive(value) }
    fun setFlag(key: String, value: String) { flags[key] = JsonPrimitive(value) }

    /** Unsets every flag: each reads its default again. */
    fun clearFlags() = flags.clear()

    /** Grants the enterprise licence to the enterprise account(s) of [email]. */
    fun grantEnterpriseLicence(email: String) = synchronized(lock) {
        accounts.filter { it.account.email.equals(email, true) }
            .forEach { it.account = it.account.copy(enterpriseLicence = true) }
    }

    /** What the server holds of [email]'s dictations (all services). */
    fun dictationsOf(email: String): List<StoredDictation> = synchronized(lock) {
        val ids = accounts.filter { it.account.email.equals(email, true) }.map { it.account.id }
        dictations.all.filter { it.authorId in ids }.toList()
    }

    fun accountState(email: String, service: String = "speechlive"): AccountState? = synchronized(lock) {
        accounts.firstOrNull { it.account.email.equals(email, true) && it.account.service == service }
    }

    // endregion

    private fun route(request: RecordedRequest): MockResponse {
        val segments = request.requestUrl!!.pathSegments.filter { it.isNotEmpty() }
        return try {
            when (segments.firstOrNull()) {
                "dictation" -> dictations.handle(request, segments.drop(1))
                "blob" -> dictations.handleBlob(request, segments.drop(1))
                "stt" -> speechToText.handleRest(request, segments.drop(1))
                "ingestor" -> speechToText.handleHub(request, segments.drop(1))
                "see" -> enterprise.handle(request, segments.drop(1))
                "prdm" -> prdm.handle(request)
                "flags" -> jsonResponse(JsonObject(flags.toMap()))
                null -> MockResponse() // connectivity probe
                else -> identity.handle(request, segments)
            }
        } catch (refused: Refused) {
            MockResponse().setResponseCode(refused.status).setBody(refused.body)
                .setHeader("Content-Type", if (refused.body.startsWith("{")) "application/json" else "text/plain")
        } catch (e: Exception) {
            MockResponse().setResponseCode(500).setBody(e.toString())
        }
    }

    internal fun accountById(id: String): AccountState? = accounts.firstOrNull { it.account.id == id }
}

// region helpers shared by the stand-ins

internal fun jsonResponse(element: JsonElement, status: Int = 200): MockResponse =
    MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(element.toString())

internal fun RecordedRequest.jsonBody(): JsonObject = try {
    Json.parseToJsonElement(body.readUtf8()).jsonObject
} catch (e: Exception) {
    throw Refused(400, "Body is no JSON object")
}

/** The first of [keys] present (ignoring case), as text. */
internal fun JsonObject.str(vararg keys: String): String? = keys.firstNotNullOfOrNull { key ->
    entries.firstOrNull { it.key.equals(key, true) }?.value?.let { (it as? JsonPrimitive)?.contentOrNull }
}

internal fun RecordedRequest.bearer(header: String = "Authorization"): String? =
    getHeader(header)?.takeIf { it.startsWith("Bearer ", true) }?.substring(7)?.trim()

internal fun newId(): String = UUID.randomUUID().toString()

internal fun sha256(bytes: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

/** The APIs' date-time form, UTC: 2024-01-02T03:04:05.678 */
internal fun apiTime(millis: Long): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").apply {
    timeZone = TimeZone.getTimeZone("UTC")
}.format(Date(millis))

private val base64Url = Base64.getUrlEncoder().withoutPadding()

/** A JWT the app's decoder reads (header.payload.signature); the stand-in knows its tokens by value. */
internal fun makeJwt(claims: Map<String, String>): String {
    val payload = JsonObject(claims.mapValues { JsonPrimitive(it.value) } + ("jti" to JsonPrimitive(newId())))
    return listOf("""{"alg":"none","typ":"JWT"}""", payload.toString(), "stand-in")
        .joinToString(".") { base64Url.encodeToString(it.toByteArray()) }
}

/** The claims of a JWT, or null when [token] is none. */
internal fun readJwt(token: String): JsonObject? = try {
    Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(token.split(".")[1].trimEnd('=')))).jsonObject
} catch (e: Exception) {
    null
}

/** One part of a multipart/form-data body. */
internal class FormPart(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray) {
    val text: String get() = String(bytes)
}

internal fun RecordedRequest.formParts(): List<FormPart> {
    val boundary = Regex("boundary=\"?([^\";]+)\"?").find(getHeader("Content-Type") ?: "")
        ?.groupValues?.get(1) ?: throw Refused(400, "No multipart body")
    val parts = mutableListOf<FormPart>()
    MultipartReader(body, boundary).use { reader ->
        while (true) {
            val part = reader.nextPart() ?: break
            val disposition = part.headers.values("Content-Disposition").joinToString("; ")
            val name = Regex("(?:^|[;,])\\s*name=\"?([^\";,]*)\"?").find(disposition)?.groupValues?.get(1) ?: ""
            val fileName = Regex("filename=\"?([^\";,]*)\"?").find(disposition)?.groupValues?.get(1)
            parts += FormPart(name, fileName, part.headers["Content-Type"], part.body.readByteArray())
        }
    }
    return parts
}

/** Text fields of a form, by name ignoring case. */
internal fun List<FormPart>.field(name: String): String? =
    firstOrNull { it.name.equals(name, true) && it.fileName == null }?.text

// endregion

/**
 * Puts a dictation of [email]'s account on the server as another device would have uploaded it:
 * [title], [state] (DictationState ids), archived or not, with one second of silent 16 kHz audio
 * and, when given, a plain-text [transcript].
 */
fun StandInServer.addDictation(email: String, title: String, state: Int, archived: Boolean = false, transcript: String? = null): StoredDictation = synchronized(lock) {
    val author = accounts.first { it.account.email.equals(email, true) }.account
    val wav = java.nio.ByteBuffer.allocate(44 + 32000).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        .put("RIFF".toByteArray()).putInt(36 + 32000).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
        .putInt(16000).putInt(32000).putShort(2).putShort(16).put("data".toByteArray()).putInt(32000).array()
    StoredDictation(newId(), author.id, author.service).also {
        it.properties["title"] = title
        it.state = state
        it.isArchived = archived
        it.uploadedAt = System.currentTimeMillis()
        it.files += StoredFile(newId(), "$title.wav", StoredDictation.AUDIO, wav, "audio/wav", author.id)
        transcript?.let { text -> it.files += StoredFile(newId(), "$title.txt", StoredDictation.TRANSCRIPTION, text.toByteArray(), "text/plain", author.id) }
        dictations.all += it
    }
}
