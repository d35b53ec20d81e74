/*
 * Drives SpeechExecEnterpriseIdentityService against a Ktor MockEngine that answers every request
 * with one fixed status and JSON body, and checks how a token grant becomes a user and how a
 * rejected grant becomes an error. The token store belongs to the test instance and is handed to
 * the service, so a successful grant can be read back from it after getAccounts returns.
 * Collaborators that the tested paths don't touch are property doubles.
 */
package login.identity.speechexecenterprise

import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import kotlinx.coroutines.runBlocking
import login.entity.Service
import login.entity.UserRole
import login.identity.AzureAppProxy
import org.junit.Assert.assertEquals
import org.junit.Test
import settings.entity.AppSettings
import util.Failure
import util.log.SilentLogger
import util.UuidFactory
import util.analytics.Analytics
import util.environment.AppInfo
import util.environment.EnvironmentInfo
import util.environment.InMemorySettings
import util.network.ClientError
import util.network.NetworkConnectivityMonitor
import util.network.SettingsTokenStore
import util.network.ktor.DefaultHttpClientFactory
import util.propertyDouble

class SpeechExecEnterpriseIdentityServiceTest {

    /**
     * InMemorySettings holds tokens only for this test instance, and JUnit creates a new instance
     * per test, so each test starts with an empty store.
     */
    private val tokenStore = SettingsTokenStore(InMemorySettings())
    private val json = headersOf(HttpHeaders.ContentType, "application/json")

    private fun service(status: HttpStatusCode, body: String): SpeechExecEnterpriseIdentityService {
        // The mock engine answers every request, so this address is never contacted; it only gives
        // the service a base URL to build requests from.
        val settings = SpeechExecEnterpriseSettings(InMemorySettings()).apply { apiBaseUrl = "http://127.0.0.1:9/see" }
        // The JSON content type header lets the client read the fixed body as JSON for both the
        // success and the error response.
        val engine = MockEngine { respond(body, status, json) }
        return SpeechExecEnterpriseIdentityService(
            httpClient = DefaultHttpClientFactory(propertyDouble<AppInfo>(), propertyDouble<EnvironmentInfo>()).newClient(engine),
            logger = SilentLogger,
            tokenStore = tokenStore,
            networkConnectivityMonitor = object : NetworkConnectivityMonitor {
                // A fixed Wi-Fi answer means the monitor never reports being offline during these
                // tests.
                override suspend fun getConnectionType() = NetworkConnectivityMonitor.ConnectionType.WIFI
            },
            speechExecEnterpriseSettings = settings,
            azureAppProxy = propertyDouble<AzureAppProxy>(),
            uuidFactory = object : UuidFactory { override fun newUuid4() = "cri-1" },
            analytics = propertyDouble<Analytics>(),
            appSettings = propertyDouble<AppSettings>()
        )
    }

    @Test
    fun tokenGrantGivesOneEnterpriseUserAndStoresItsToken() {
        // The roles arrive as one comma-separated string with a space after the comma; the test
        // expects them split, trimmed and mapped to UserRole values in their original order.
        val body = """{"access_token":"abc","userAccountId":"see-1","roles":"Author, Transcriptionist","userName":"Anna"}"""

        val user = runBlocking { service(HttpStatusCode.OK, body).getAccounts("anna", "pw") }.getOrNull()!!.single()

        assertEquals("see-1", user.id)
        assertEquals(listOf(UserRole.AUTHOR, UserRole.TRANSCRIPTIONIST), user.roles)
        assertEquals(Service.SPEECHEXEC_ENTERPRISE, user.service)
        // The access token is stored under the account id from the response, see-1, not under the
        // user name passed to getAccounts.
        assertEquals("abc", tokenStore.getAccessToken("see-1"))
    }

    @Test
    fun rejectedGrantCarriesTheServerErrorNameForTheLoginUseCase() {
        val body = """{"error":"invalid_grant","error_description":"Wrong_username_or_password"}"""

        val result = runBlocking { service(HttpStatusCode.BadRequest, body).getAccounts("anna", "wrong") }

        // A 400 response keeps its status as the ClientError code, and errorName carries the
        // error_description value rather than the error field.
        val error = (result as Failure).error as ClientError
        assertEquals(400, error.code)
        assertEquals("Wrong_username_or_password", error.errorName)
    }
}
