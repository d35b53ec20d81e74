/*
 * Exercises SpeechLiveIdentityService through a Ktor MockEngine that records every request in
 * requests and answers with a handler chosen by each test. The tests cover the prelogin call, the
 * mapping of HTTP statuses and I/O exceptions to ClientError, ServerError, NetworkError or
 * UnexpectedError depending on connectivity, and logout clearing stored tokens. The base URL comes
 * from a system property that one test sets and clearBaseUrl removes after every test, so the
 * property cannot leak into other tests in the same JVM.
 */
package login.identity.speechlive

import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.MockRequestHandleScope
import io.ktor.client.engine.mock.respond
import io.ktor.client.request.HttpRequestData
import io.ktor.client.request.HttpResponseData
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.content.TextContent
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import java.io.IOException
import kotlinx.coroutines.runBlocking
import login.entity.User
import login.entity.UserRole
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import util.Either
import util.Failure
import util.log.SilentLogger
import util.environment.AppInfo
import util.environment.EnvironmentInfo
import util.environment.InMemorySettings
import util.io.JvmBase64Encoder
import util.io.JvmSha256Hasher
import util.network.ApiServerEnvironment
import util.network.ClientError
import util.network.NetworkConnectivityMonitor
import util.network.NetworkConnectivityMonitor.ConnectionType
import util.network.NetworkError
import util.network.ServerError
import util.network.SettingsEndpointConfigStore
import util.network.SettingsTokenStore
import util.network.UnexpectedError
import util.network.jwt.JsonWebToken
import util.network.jwt.JwtDecoder
import util.network.ktor.DefaultHttpClientFactory
import util.propertyDouble

class SpeechLiveIdentityServiceTest {

    private val tokenStore = SettingsTokenStore(InMemorySettings())
    /**
     * Filled by the engine and read by the assertions; JUnit builds a new instance per test, so
     * each test starts with an empty list.
     */
    private val requests = mutableListOf<HttpRequestData>()

    @After
    fun clearBaseUrl() {
        System.clearProperty(SpeechLiveIdentityService.BASE_URL_PROPERTY)
    }

    private fun service(
        connection: ConnectionType = ConnectionType.WIFI,
        answer: suspend MockRequestHandleScope.(HttpRequestData) -> HttpResponseData
    ): SpeechLiveIdentityService {
        val appInfo = propertyDouble<AppInfo>(mutableMapOf("appName" to "SpeechLive"))
        val environmentInfo = propertyDouble<EnvironmentInfo>(mutableMapOf("osName" to "Android"))
        // The request is recorded before the handler runs, so requests whose handler throws are
        // still captured.
        val engine = MockEngine { request -> requests += request; answer(request) }
        return SpeechLiveIdentityService(
            httpClient = DefaultHttpClientFactory(appInfo, environmentInfo).newClient(engine),
            logger = SilentLogger,
            tokenStore = tokenStore,
            appInfo = appInfo,
            environmentInfo = environmentInfo,
            apiVersion = 1,
            apiClientId = "client",
            apiClientSecret = "secret",
            apiServerEnvironment = ApiServerEnvironment.TEST,
            networkConnectivityMonitor = object : NetworkConnectivityMonitor {
                // The reported connection type is what separates NetworkError from UnexpectedError
                // when the engine throws.
                override suspend fun getConnectionType() = connection
            },
            sha256Hasher = JvmSha256Hasher(),
            base64Encoder = JvmBase64Encoder(),
            jwtDecoder = object : JwtDecoder {
                // The decoder ignores its input and always yields an email claim, so any jwt
                // string in a response decodes.
                override fun decode(jwtString: String) = JsonWebToken(emptyMap(), mapOf("email" to "anna@clinic.test"), "")
            },
            endpointConfigStore = SettingsEndpointConfigStore(InMemorySettings())
        )
    }

    private fun accounts(service: SpeechLiveIdentityService): Either<List<User>, *> =
        runBlocking { service.getAccounts("anna@clinic.test", "pw") }

    @Test
    fun preloginGoesToTheConfiguredServerAndTurnsAccountsIntoUsers() {
        // %apiVersion% is a placeholder that the service fills with apiVersion, so with apiVersion
        // = 1 the base becomes .../is/api/v1/auth and /prelogin is appended to it.
        System.setProperty(SpeechLiveIdentityService.BASE_URL_PROPERTY, "http://127.0.0.1:9/is/api/v%apiVersion%/auth")
        // The unknown extra field checks that parsing tolerates fields it doesn't know, while the
        // lowercase role author still maps to UserRole.AUTHOR.
        val body = """{"jwt":"temporary","userAccounts":[{"id":"u1","region":"EU","roles":["author"],
            "subscriptionId":7,"subscriptionState":"active","isTrial":false,"subscriptionName":"Clinic",
            "isMfaRequirementSatisfied":true,"extra":1}]}"""

        val users = accounts(service { respond(body, HttpStatusCode.OK, headersOf(HttpHeaders.ContentType, "application/json")) })
            .getOrNull()!!

        assertEquals("http://127.0.0.1:9/is/api/v1/auth/prelogin", requests.single().url.toString())
        // The prelogin request carries a Digest Authorization header; its exact value depends on
        // the SHA-256 hasher and Base64 encoder, so only the scheme is checked.
        assertTrue(requests.single().headers[HttpHeaders.Authorization]!!.startsWith("Digest "))
        assertEquals(listOf("u1"), users.map { it.id })
        assertEquals(listOf(UserRole.AUTHOR), users.single().roles)
        // The jwt of the prelogin response is kept as the temporary token, not as an access token.
        assertEquals("temporary", tokenStore.getTemporaryToken())
    }

    @Test
    fun failuresMapToClientServerNetworkAndUnexpectedErrors() {
        // A 401 becomes a ClientError and a 503 a ServerError, each keeping the HTTP status as its
        // code.
        val unauthorized = accounts(service { respond("", HttpStatusCode.Unauthorized) })
        assertEquals(401, ((unauthorized as Failure).error as ClientError).code)

        val unavailable = accounts(service { respond("", HttpStatusCode.ServiceUnavailable) })
        assertEquals(503, ((unavailable as Failure).error as ServerError).code)

        // The same kind of IOException becomes a NetworkError when the monitor reports no
        // connection and an UnexpectedError when it reports Wi-Fi.
        val offline = accounts(service(ConnectionType.NONE) { throw IOException("no route") })
        assertTrue((offline as Failure).error is NetworkError)

        val online = accounts(service(ConnectionType.WIFI) { throw IOException("reset") })
        assertTrue((online as Failure).error is UnexpectedError)
    }

    @Test
    fun logoutClearsLocalTokensAndSendsTheRefreshTokenInARequestThatMayCarryABody() {
        tokenStore.setAccessToken("u1", "access")
        tokenStore.setRefreshToken("u1", "refresh")

        // The mock answers 200 with an empty body, so this checks only what logout sends and what
        // it clears locally.
        runBlocking { service { respond("", HttpStatusCode.OK) }.logout("u1", fromAllDevices = false) }

        // The Android engine refuses a GET with a body.
        assertTrue(requests.single().method != HttpMethod.Get)
        // The refresh token travels in the request body as text, which is why the method cannot be
        // GET.
        assertTrue((requests.single().body as TextContent).text.contains("refresh"))
        // Afterwards both tokens for u1 read back as empty strings, while the refresh token has
        // already gone out in the request.
        assertEquals("", tokenStore.getAccessToken("u1"))
        assertEquals("", tokenStore.getRefreshToken("u1"))
    }
}
