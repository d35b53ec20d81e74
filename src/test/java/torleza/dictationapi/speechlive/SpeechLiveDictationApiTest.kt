/*
 * Drives the merged dictation API through a Ktor mock engine that records each request before
 * answering, so the tests can check method, URL, headers and body afterwards. The identity double
 * builds a bearer header from the user id, points every endpoint at one base URL and counts
 * renewals. This lets a test tell whether a 401 led to exactly one renewal and one repeated call.
 * Each test passes its own answer function, which can look at how many requests have arrived so
 * far to change its reply.
 */
package torleza.dictationapi.speechlive

import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.MockRequestHandleScope
import io.ktor.client.engine.mock.respond
import io.ktor.client.request.HttpRequestData
import io.ktor.client.request.HttpResponseData
import io.ktor.content.TextContent
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import kotlinx.coroutines.runBlocking
import login.entity.ApiEndpoint
import login.entity.User
import login.identity.IdentityService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import torleza.dictation
import torleza.entity.Attachment
import torleza.entity.DictationFileCategory
import util.DefaultUuidFactory
import util.Either
import util.log.SilentLogger
import util.Success
import util.environment.AppInfo
import util.environment.EnvironmentInfo
import util.io.ContentTypeExtractorFromExtension
import util.io.InMemoryFile
import util.io.JvmBase64Encoder
import util.network.ApiError
import util.network.ApiServerEnvironment
import util.network.NetworkConnectivityMonitor
import util.network.ktor.DefaultHttpClientFactory
import util.propertyDouble
import util.time.JvmTimeFormatter
import util.time.JvmTimeProvider

/**
 * The calls the merged API makes for saving changes: properties and speech recognition go to the
 * dictation's own paths, an expired login is renewed once and the call repeated, and downloads
 * report progress as (bytes so far, total).
 */
class SpeechLiveDictationApiTest {

    /**
     * The engine fills this in arrival order. Tests read it both inside answer functions and
     * afterwards.
     */
    private val requests = mutableListOf<HttpRequestData>()
    /**
     * Goes up by one on each renewLogin call.
     */
    private var renewals = 0

    private val identity = object : IdentityService {
        override suspend fun getAccounts(email: String, password: String): Either<List<User>, ApiError> = error("unused")
        override suspend fun getAccounts(identityProviderAccessToken: String): Either<List<User>, ApiError> = error("unused")
        override suspend fun login(user: User): Either<Boolean, ApiError> = error("unused")
        override suspend fun authHeaders(userId: String) = mapOf("Authorization" to "Bearer $userId")
        override suspend fun checkAuthenticated(userAccountId: String): Either<Boolean, ApiError> = error("unused")
        // Renewal always succeeds and is counted, so the API can repeat the refused call straight
        // away.
        override suspend fun renewLogin(userId: String): Either<Boolean, ApiError> = Success(true).also { renewals++ }
        override suspend fun logout(userAccountId: String, fromAllDevices: Boolean): Either<Boolean, ApiError> = error("unused")
        // Every endpoint resolves to this base, so every expected URL below starts with it.
        override suspend fun getEndpointConfiguration(userAccountId: String, endpointName: ApiEndpoint): Either<String, ApiError> =
            Success("https://dictation.invalid")
        override suspend fun updateMfaStatus(user: User, enableMfa: Boolean, identityProviderAccessToken: String): Either<Unit, ApiError> = error("unused")
    }

    private fun api(answer: suspend MockRequestHandleScope.(HttpRequestData) -> HttpResponseData): SpeechLiveDictationApi {
        // The request is recorded before the answer runs, so requests.size is already 1 when the
        // answer handles the first call.
        val engine = MockEngine { request -> requests += request; answer(request) }
        val client = DefaultHttpClientFactory(propertyDouble<AppInfo>(), propertyDouble<EnvironmentInfo>()).newClient(engine)
        return SpeechLiveDictationApi(
            client, SilentLogger, ApiServerEnvironment.TEST, 1, identity, JvmTimeProvider(), JvmTimeFormatter(),
            ContentTypeExtractorFromExtension(),
            object : NetworkConnectivityMonitor {
                override suspend fun getConnectionType() = NetworkConnectivityMonitor.ConnectionType.WIFI
            },
            JvmBase64Encoder(), DefaultUuidFactory,
        )
    }

    /**
     * A JSON Content-Type header for replies whose body the client has to read as JSON.
     */
    private val json = headersOf(HttpHeaders.ContentType, "application/json")

    @Test
    fun propertiesGoToTheDictationsPathAndAnExpiredLoginIsRenewedOnce() = runBlocking {
        // Only the first request gets 401 with an empty body. Every later request gets the new
        // hash.
        val api = api { request ->
            if (requests.size == 1) respond("", HttpStatusCode.Unauthorized)
            else respond("""{"metadataFileHash":"new-hash"}""", HttpStatusCode.OK, json)
        }

        val result = api.updateValviTro("u1", dictation("d1").copy(title = "Letter"), "old-hash")

        // The returned hash comes from the second, successful reply.
        assertEquals(Success("new-hash"), result)
        assertEquals(1, renewals)
        // One refused call plus one repeat. A second renewal or a third request would break these
        // counts.
        assertEquals(2, requests.size)
        val request = requests.last()
        assertEquals(HttpMethod.Put, request.method)
        // The dictation id d1 sits in the path, under the base URL from getEndpointConfiguration.
        assertEquals("https://dictation.invalid/api/v1/dictations/d1/properties", request.url.toString())
        // The repeated request carries the header built by authHeaders for u1.
        assertEquals("Bearer u1", request.headers[HttpHeaders.Authorization])
        // The cast fails if the body is sent as anything other than TextContent.
        val body = (request.body as TextContent).text
        // The body carries the old hash passed in, while the hash returned is the one from the
        // reply.
        assertTrue(body, body.contains("\"metadataFileHash\":\"old-hash\"") && body.contains("\"title\":\"Letter\""))
    }

    @Test
    fun speechRecognitionIsRequestedForTheDictationWithItsSpeakers() = runBlocking {
        // Answers with an empty 200, because only the outgoing request is checked.
        val api = api { respond("", HttpStatusCode.OK) }

        api.sendToSpeechRecognition("u1", "d1", "hash", "en-US", 3, false)

        // single() also proves that the call was not repeated and that no other request was made.
        val request = requests.single()
        assertEquals(HttpMethod.Post, request.method)
        assertEquals("https://dictation.invalid/api/v1/dictations/d1/transcriptions/speechRecognition", request.url.toString())
        val body = (request.body as TextContent).text
        // The test expects the en-US argument to go out as eng-USA and 3 as maxSpeakers, with
        // isMultiSpeaker true.
        assertTrue(body, body.contains("\"languageCode\":\"eng-USA\"") && body.contains("\"maxSpeakers\":3") && body.contains("\"isMultiSpeaker\":true"))
    }

    @Test
    fun downloadReportsBytesSoFarThenTotal() = runBlocking {
        // 20,000 bytes, each set to its index truncated to a byte, so the values run 0 to 255 and
        // repeat. Chunks written out of order would not match.
        val content = ByteArray(20_000) { it.toByte() }
        // Content-Length supplies the total that every progress report carries.
        val api = api { respond(content, HttpStatusCode.OK, headersOf(HttpHeaders.ContentLength, content.size.toString())) }
        // The file is filled with other text first, so equal bytes below show that the download
        // replaced it rather than appending to it.
        val destination = InMemoryFile("/d1/audio.wav").apply { overwrite("old content") }
        val progress = mutableListOf<Pair<Long, Long?>>()
        // Attachment a1 of dictation d1 in the AUDIO category. Both ids form the download path.
        val attachment = Attachment("a1", "d1", "audio.wav", 0, "", 0, 0, 0, "audio/wav", DictationFileCategory.AUDIO.id, "u1", "u1")

        val result = api.downloadAttachment("u1", attachment, destination) { current, total -> progress += current to total }

        assertEquals(Success(true), result)
        assertArrayEquals(content, destination.readBytes())
        // The last report is complete: 20,000 of 20,000.
        assertEquals(20_000L to 20_000L, progress.last())
        // The total never changes, and the byte count grows strictly from one report to the next,
        // so no count is reported twice.
        assertTrue(progress.all { it.second == 20_000L } && progress.zipWithNext().all { (a, b) -> a.first < b.first })
        // The download URL carries its typeVersion query. single() shows it took one request.
        assertEquals(
            "https://dictation.invalid/api/v1/dictations/d1/attachments/a1/download?typeVersion=DictationFile",
            requests.single().url.toString(),
        )
    }
}
