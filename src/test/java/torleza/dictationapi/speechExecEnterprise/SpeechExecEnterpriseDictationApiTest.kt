/*
 * Runs the enterprise dictation API, under Robolectric, against a Ktor mock engine that answers
 * every request with one fixed status and JSON body. The API shares an in-memory SQLDelight
 * dictation repository with the test, so a row stored before the call can supply local fields that
 * the server answer lacks. The identity double returns only empty auth headers, and every other
 * method throws. A test that reached login or renewal would therefore fail.
 */
package torleza.dictationapi.speechExecEnterprise

import androidx.test.core.app.ApplicationProvider
import com.lansalix.speechlive.sqldelight.SpeechLiveDb
import com.squareup.sqldelight.android.AndroidSqliteDriver
import io.ktor.client.engine.mock.MockEngine
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import io.ktor.client.engine.mock.respond
import kotlinx.coroutines.runBlocking
import login.entity.ApiEndpoint
import login.entity.User
import login.identity.IdentityService
import login.identity.speechexecenterprise.SpeechExecEnterpriseSettings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import torleza.dictation
import torleza.entity.DictationFileCategory
import torleza.repository.SqlDelightDictationRepository
import util.DefaultUuidFactory
import util.Either
import util.Failure
import util.log.SilentLogger
import util.Success
import util.environment.AppInfo
import util.environment.EnvironmentInfo
import util.environment.InMemorySettings
import util.io.ContentTypeExtractorFromExtension
import util.network.ApiError
import util.network.ClientError
import util.network.NetworkConnectivityMonitor
import util.network.UnexpectedError
import util.network.ktor.DefaultHttpClientFactory
import util.propertyDouble
import util.time.JvmTimeFormatter
import util.time.JvmTimeProvider

/**
 * The enterprise server answers in PascalCase: list entries become dictations (keeping the local
 * upload time), a refusal carries its failure code into the ClientError that the rename on
 * conflict looks at, and a transcription answer without a file name is a failure.
 */
@RunWith(RobolectricTestRunner::class)
class SpeechExecEnterpriseDictationApiTest {

    /**
     * A null database name opens SQLite in memory, and each test gets a new class instance, so
     * each test starts with an empty table.
     */
    private val dictations = SqlDelightDictationRepository(
        SpeechLiveDb(AndroidSqliteDriver(SpeechLiveDb.Schema, ApplicationProvider.getApplicationContext(), null)).dictationQueries
    )

    private val identity = object : IdentityService {
        override suspend fun getAccounts(email: String, password: String): Either<List<User>, ApiError> = error("unused")
        override suspend fun getAccounts(identityProviderAccessToken: String): Either<List<User>, ApiError> = error("unused")
        override suspend fun login(user: User): Either<Boolean, ApiError> = error("unused")
        override suspend fun authHeaders(userId: String) = emptyMap<String, String>()
        override suspend fun checkAuthenticated(userAccountId: String): Either<Boolean, ApiError> = error("unused")
        override suspend fun renewLogin(userId: String): Either<Boolean, ApiError> = error("unused")
        override suspend fun logout(userAccountId: String, fromAllDevices: Boolean): Either<Boolean, ApiError> = error("unused")
        override suspend fun getEndpointConfiguration(userAccountId: String, endpointName: ApiEndpoint): Either<String, ApiError> = error("unused")
        override suspend fun updateMfaStatus(user: User, enableMfa: Boolean, identityProviderAccessToken: String): Either<Unit, ApiError> = error("unused")
    }

    /**
     * Builds a fresh API for each test. Its mock engine ignores the request and replies with the
     * given status and body, tagged as JSON, so no request leaves the process.
     */
    private fun api(status: HttpStatusCode, body: String) = SpeechExecEnterpriseDictationApi(
        SpeechExecEnterpriseSettings(InMemorySettings()).apply { apiBaseUrl = "https://see.invalid" },
        identity, JvmTimeFormatter(), JvmTimeProvider(), ContentTypeExtractorFromExtension(), SilentLogger,
        DefaultHttpClientFactory(propertyDouble<AppInfo>(), propertyDouble<EnvironmentInfo>())
            .newClient(MockEngine { respond(body, status, headersOf(HttpHeaders.ContentType, "application/json")) }),
        object : NetworkConnectivityMonitor {
            override suspend fun getConnectionType() = NetworkConnectivityMonitor.ConnectionType.WIFI
        },
        dictations, DefaultUuidFactory,
    )

    @Test
    fun pascalCaseEntriesBecomeDictationsWithTheLocalUploadTime() = runBlocking {
        // Stored locally with upload time 7. The server entry below has no such field, so a 7 in
        // the result can only come from this row.
        dictations.updateOrAddDictation(dictation("s1").copy(uploadedMillisecondsUtc = 7))
        // PascalCase keys nested as data, then files. The two timestamps differ in format, one
        // with milliseconds and one without, and the entry is still expected to come through.
        val body = """{"CRI":"c","data":[{"files":[{"DictationID":"s1","AudioFileName":"s1.dss","DictationState":2,
            "HasAttachment":true,"AttachmentInfo":{"FileExtension":".docx","FileSizeInBytes":10,
            "LastChangedDateTimeUtc":"2024-01-01T10:00:00"},"IsArchive":false,"SubfolderHierarchy":"",
            "LastChangedDateTimeUtc":"2024-01-02T10:00:00.000"}]}]}"""

        // The cast fails with ClassCastException if the API returns a Failure, and single() fails
        // unless exactly one dictation comes back.
        val result = (api(HttpStatusCode.OK, body).getDictations("u1", page = 1, pageSize = 10) as Success).value.single()

        assertEquals(listOf("s1", "s1.dss"), listOf(result.id, result.audioFileName))
        // The server's DictationState 2 is kept as the numeric stateId.
        assertEquals(2, result.stateId)
        assertEquals(7L, result.uploadedMillisecondsUtc)
        // The test expects HasAttachment with its .docx info to show up as a transcription, while
        // hasAttachments stays false.
        assertEquals(true to false, result.hasTranscription to result.hasAttachments)
    }

    @Test
    fun refusalCarriesTheServersFailureCode() = runBlocking {
        // The list call is reused here, and only the status and body differ from the first test.
        // The 409 reply body carries nothing but FailureCode.
        val result = api(HttpStatusCode.Conflict, """{"FailureCode":"Dictation_file_already_exists"}""")
            .getDictations("u1", page = 1, pageSize = 10)

        val error = (result as Failure).error as ClientError
        // The HTTP status becomes code and FailureCode becomes errorName. Comparing Pairs checks
        // both at once and shows both values on failure.
        assertEquals(409 to "Dictation_file_already_exists", error.code to error.errorName)
    }

    @Test
    fun transcriptionAnswerWithoutAFileNameIsAFailure() = runBlocking {
        // A 200 whose body is plain text, which names no file, for a request that asks only for
        // the transcription category.
        val result = api(HttpStatusCode.OK, "text").getAttachments("u1", "s1", listOf(DictationFileCategory.TRANSCRIPTION), 1, 10)

        // Comparing class objects rather than using an is-check demands exactly UnexpectedError,
        // not a subtype.
        assertEquals(UnexpectedError::class, ((result as Failure).error)::class)
    }
}
