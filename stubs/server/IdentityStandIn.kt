// Stand-in for the dictation service's identity API (sign-in and accounts), as
// login/identity/speechlive/SpeechLiveIdentityService calls it: prelogin (e-mail and password, or an
// identity provider's token), login, renewLogin, endpointConfigurations, logout and
// microsoftGraph/updateClientMfaStatus, each under `{identityUrl}/{path}`.

package stubs.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

/** Tokens are random JWTs remembered here: temporary (prelogin, by e-mail), access and refresh (by account id). */
internal class IdentityStandIn(private val server: StandInServer) {
    private val temporaryTokens = mutableMapOf<String, String>()
    private val accessTokens = mutableMapOf<String, String>()
    private val refreshTokens = mutableMapOf<String, String>()

    fun handle(request: RecordedRequest, path: List<String>): MockResponse = synchronized(server.lock) {
        val operation = if (path.size >= 2 && path[path.size - 2] == "microsoftGraph") "microsoftGraph/" + path.last() else path.last()
        when (operation) {
            "prelogin" -> prelogin(request)
            "login" -> login(request)
            "renewLogin" -> renewLogin(request)
            "endpointConfigurations" -> endpointConfigurations(request)
            "logout" -> logout(request)
            "microsoftGraph/updateClientMfaStatus" -> updateMfaStatus(request)
            else -> throw Refused(404)
        }
    }

    /** The account an access token was issued for; 401 for any other token. */
    fun accountFor(request: RecordedRequest): AccountState =
        request.bearer()?.let { accessTokens[it] }?.let { server.accountById(it) } ?: throw Refused(401)

    private fun digest(request: RecordedRequest) {
        val value = request.getHeader("Authorization") ?: ""
        // Only the scheme name is checked here: any header that starts with "Digest " and has
        // something after it passes, and no nonce, realm or response hash is compared. Under HTTP
        // Digest authentication, a server checks the response hash against the user's credentials
        // and the nonce it issued, and refuses a wrong one.
        if (!value.startsWith("Digest ") || value.length <= 7) throw Refused(401)
    }

    private fun prelogin(request: RecordedRequest): MockResponse {
        val email: String
        val candidates: List<AccountState>
        val identityToken = request.bearer()
        if (identityToken != null) {
            // Signed in at the identity provider already: its token names the e-mail
            email = readJwt(identityToken)?.str("email") ?: throw Refused(401)
            candidates = server.accounts.filter { it.account.email.equals(email, true) }
        } else {
            digest(request)
            val body = request.jsonBody()
            email = body.str("email") ?: throw Refused(400)
            val password = body.str("password") ?: throw Refused(400)
            candidates = server.accounts.filter { it.account.email.equals(email, true) && it.account.password == password }
        }
        val accounts = candidates.filter { it.account.service == "speechlive" }
        if (accounts.isEmpty()) throw Refused(401, """{"error":"invalid_grant"}""")
        val token = makeJwt(mapOf("email" to email, "typ" to "temporary"))
        temporaryTokens[token] = email
        return jsonResponse(buildJsonObject {
            put("jwt", token)
            put("userAccounts", JsonArray(accounts.map { userAccount(it.account) }))
        })
    }

    private fun userAccount(account: Account) = buildJsonObject {
        put("id", account.id)
        put("region", account.region)
        put("roles", JsonArray(account.roles.map { JsonPrimitive(it) }))
        put("subscriptionId", account.subscriptionId)
        put("subscriptionState", account.subscriptionState)
        put("name", account.name)
        put("subscriptionPackage", account.subscriptionPackage)
        put("isTrial", account.isTrial)
        put("subscriptionName", account.subscriptionName)
        put("isMfaRequirementSatisfied", account.isMfaRequirementSatisfied)
    }

    private fun login(request: RecordedRequest): MockResponse {
        val email = request.bearer()?.let { temporaryTokens[it] } ?: throw Refused(401)
        val body = request.jsonBody()
        val accountId = body.str("userAccountId") ?: throw Refused(400)
        val state = server.accountById(accountId)?.takeIf { it.account.email.equals(email, true) }
            ?: throw Refused(404)
        if (!state.account.isMfaRequirementSatisfied) throw Refused(403, """{"error":"mfa_required"}""")
        val refreshToken = newId()
        refreshTokens[refreshToken] = accountId
        return jsonResponse(buildJsonObject {
            put("jwt", issueAccessToken(state.account))
            put("refreshToken", refreshToken)
        })
    }

    private fun issueAccessToken(account: Account): String {
        val token = makeJwt(mapOf("email" to account.email, "sub" to account.id))
        accessTokens[token] = account.id
        return token
    }

    private fun renewLogin(request: RecordedRequest): MockResponse {
        digest(request)
        val accountId = request.jsonBody().str("refreshToken")?.let { refreshTokens[it] } ?: throw Refused(401)
        val account = server.accountById(accountId)?.account ?: throw Refused(401)
        return jsonResponse(buildJsonObject { put("jwt", issueAccessToken(account)) })
    }

    private fun endpointConfigurations(request: RecordedRequest): MockResponse {
        accountFor(request)
        val base = server.baseUrl
        return jsonResponse(buildJsonObject {
            put("endpoints", buildJsonArray {
                listOf("DictationApi" to "$base/dictation", "SttRestApi" to "$base/stt", "SttStreamingRecognition" to "$base/ingestor")
                    .forEach { (name, url) -> add(buildJsonObject { put("name", name); put("url", url) }) }
            })
        })
    }

    /** Ends the session of the access token (and of the refresh token sent), or every session of the account. */
    private fun logout(request: RecordedRequest): MockResponse {
        val accountId = accountFor(request).account.id
        if (request.requestUrl?.queryParameter("fromAllDevices") == "true") {
            accessTokens.values.removeAll { it == accountId }
            refreshTokens.values.removeAll { it == accountId }
        } else {
            accessTokens.remove(request.bearer())
            val refreshToken = runCatching { request.jsonBody().str("refreshToken") }.getOrNull()
            if (refreshToken != null && refreshTokens[refreshToken] == accountId) refreshTokens.remove(refreshToken)
        }
        return MockResponse()
    }

    /** Turning MFA on satisfies the MFA requirement of every account of the token's e-mail. */
    private fun updateMfaStatus(request: RecordedRequest): MockResponse {
        val email = request.bearer()?.let { readJwt(it) }?.str("email") ?: throw Refused(401)
        val enable = request.jsonBody().str("enableMfa")?.toBooleanStrictOrNull() ?: throw Refused(400)
        server.accounts.filter { it.account.email.equals(email, true) }
            .forEach { it.account = it.account.copy(isMfaRequirementSatisfied = enable) }
        return jsonResponse(buildJsonObject {
            put("version", "1.0")
            put("status", 200)
            put("userStatus", if (enable) "MfaEnabled" else "MfaDisabled")
            put("userMessage", "")
        })
    }
}

internal fun JsonObject.bool(vararg keys: String): Boolean? = str(*keys)?.toBooleanStrictOrNull()
