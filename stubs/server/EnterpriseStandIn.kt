// Stand-in for the on-premises enterprise dictation server at the address typed on the enterprise
// login screen (`{server}/see`), as login/identity/speechexecenterprise/SpeechExecEnterpriseIdentityService
// and torleza/dictationapi/speechExecEnterprise/SpeechExecEnterpriseDictationApi call it: app/token,
// app/dictations (list, upload), app/getdictationinfolist, app/dictations/{id},
// app/dictations/{id}/attachment/download and app/usersettings. A licence is refused
// ("License_not_available") unless the setup granted one.

package stubs.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.net.URLDecoder

internal class EnterpriseStandIn(private val server: StandInServer) {
    /** Access tokens: the account id. */
    private val tokens = mutableMapOf<String, String>()

    /** The speech-recognition languages the server supports, as the run sets them up. */
    @Volatile
    var languages: List<String> = emptyList()

    fun handle(request: RecordedRequest, path: List<String>): MockResponse = synchronized(server.lock) {
        if (path.firstOrNull() != "app") throw Refused(404)
        val rest = path.drop(1)
        fun on(method: String, pattern: String): List<String>? = if (request.method == method) match(pattern, rest) else null

        on("POST", "token")?.let { return token(request) }
        val user = request.bearer("x-sps-app-interface-authorization")?.let { tokens[it] }?.let { server.accountById(it) }
            ?: throw failure(401, "Unauthorized")
        val cri = request.requestUrl?.queryParameter("CRI") ?: newId()
        on("GET", "dictations")?.let {
            val archived = request.requestUrl!!.queryParameter("isArchive") == "true"
            return list(own(user).filter { it.isArchived == archived }, cri)
        }
        on("POST", "getdictationinfolist")?.let {
            val body = request.jsonBody()
            val ids = body["dictationIds"]?.jsonArray?.map { it.jsonPrimitive.content } ?: emptyList()
            return list(own(user).filter { it.id in ids }, body.str("CRI") ?: cri)
        }
        on("POST", "dictations")?.let { return upload(request, user) }
        on("GET", "dictations/*")?.let { return list(listOf(find(user, it[0])), cri) }
        on("GET", "dictations/*/attachment/download")?.let {
            val file = find(user, it[0]).files.lastOrNull { f -> f.category != StoredDictation.AUDIO }
                ?: throw failure(404, "Attachment_not_found")
            return MockResponse().setHeader("Content-Type", file.mimeType)
                .setHeader("Content-Disposition", "attachment; filename=${file.name}")
                .setBody(Buffer().write(file.bytes))
        }
        on("GET", "usersettings")?.let { return userSettings(user) }
        throw failure(404, "Not_found")
    }

    private fun failure(status: Int, code: String) = Refused(status, buildJsonObject { put("FailureCode", code) }.toString())

    private fun own(user: AccountState) = server.dictations.all.filter { it.authorId == user.account.id }

    private fun find(user: AccountState, id: String) = own(user).firstOrNull { it.id == id } ?: throw failure(404, "Dictation_not_found")

    /** Password grant: the user must exist, the password match and a licence be granted. */
    private fun token(request: RecordedRequest): MockResponse {
        val form = request.body.readUtf8().split("&").filter { it.contains("=") }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        fun refuse(name: String): Nothing =
            throw Refused(400, buildJsonObject { put("error", name); put("error_description", name) }.toString())
        val username = form["username"] ?: refuse("Wrong_username_or_password")
        val candidates = server.accounts.filter { it.account.service == "speechexec_enterprise" && it.account.email.equals(username, true) }
        if (candidates.isEmpty()) refuse("Enterprise_user_not_found")
        val user = candidates.firstOrNull { it.account.password == form["password"] } ?: refuse("Wrong_username_or_password")
        if (!user.account.enterpriseLicence) refuse("License_not_available")
        val token = newId()
        tokens[token] = user.account.id
        return jsonResponse(buildJsonObject {
            put("access_token", token)
            put("userAccountId", user.account.id)
            put("roles", user.account.roles.joinToString(","))
            put("userName", user.account.name)
        })
    }

    private fun list(dictations: List<StoredDictation>, cri: String) = jsonResponse(buildJsonObject {
        put("data", JsonArray(listOf(buildJsonObject { put("files", JsonArray(dictations.map { info(it) })) })))
        put("CRI", cri)
    })

    private fun info(d: StoredDictation): JsonObject {
        val attachment = d.files.lastOrNull { it.category != StoredDictation.AUDIO }
        return buildJsonObject {
            put("DictationID", d.id)
            put("AudioFileName", d.audio?.name ?: "")
            put("DictationState", d.state)
            put("HasAttachment", attachment != null)
            put("AttachmentInfo", attachment?.let {
                buildJsonObject {
                    put("FileExtension", "." + it.name.substringAfterLast(".", ""))
                    put("FileSizeInBytes", it.bytes.size)
                    put("LastChangedDateTimeUtc", apiTime(it.modifiedAt))
                }
            } ?: JsonNull)
            put("IsArchive", d.isArchived)
            put("SubfolderHierarchy", "")
            put("LastChangedDateTimeUtc", apiTime(d.lastChange))
        }
    }

    /** Speech recognition is asked for by a language field; it runs only when the user's settings allow it. */
    private fun upload(request: RecordedRequest, user: AccountState): MockResponse {
        val parts = request.formParts()
        val audio = parts.firstOrNull { it.name == "see_dictation_audio_file" && it.fileName != null } ?: throw failure(400, "No_audio_file")
        val id = parts.field("DictationId")?.ifBlank { null } ?: newId()
        val userId = user.account.id
        if (own(user).any { it.id != id && it.audio?.name == audio.fileName }) throw failure(409, "Dictation_file_already_exists")
        server.dictations.all.removeAll { it.id == id && it.authorId == userId }
        val d = StoredDictation(id, userId, "speechexec_enterprise")
        parts.filter { it.fileName == null }.forEach { d.property(if (it.name == "Comments") "comment" else it.name, it.text) }
        d.state = parts.field("Status")?.toIntOrNull() ?: 0
        d.priority = parts.field("Priority")?.toIntOrNull() ?: 0
        d.createDateTime = parts.field("CreationDateTime")
        d.files += StoredFile(newId(), audio.fileName!!, StoredDictation.AUDIO, audio.bytes, "audio/wav", userId)
        parts.firstOrNull { it.name == "see_dictation_attachment_file" && it.fileName != null }?.let {
            d.files += StoredFile(newId(), it.fileName!!, StoredDictation.ATTACHMENT, it.bytes, it.contentType ?: "application/octet-stream", userId)
        }
        val language = parts.field("SpeechKitSRLanguageAndTopicID") ?: parts.field("SELiveSpeechRecLanguageCode6Char")
        if (!language.isNullOrEmpty() && srEnabled(user)) {
            d.files += StoredFile(newId(), audio.fileName!!.substringBeforeLast(".") + ".txt", StoredDictation.TRANSCRIPTION,
                RecognitionRule.transcribe(audio.bytes).toByteArray(), "text/plain", userId)
        }
        d.uploadedAt = System.currentTimeMillis()
        d.touch(userId)
        server.dictations.all += d
        return jsonResponse(buildJsonObject { put("CRI", parts.field("CRI") ?: newId()) })
    }

    private fun srEnabled(user: AccountState) = user.account.speechRecognitionPackage || user.account.speechRecognitionMinutes > 0

    private fun userSettings(user: AccountState): MockResponse = jsonResponse(buildJsonObject {
        val sr = srEnabled(user)
        put("IsNdevSrEnabled", sr)
        put("PreferredNdevLanguageCodes", if (sr) user.account.preferredLanguages.joinToString(";") else "")
        put("SupportedNdevLanguageCodes", if (sr) languages.joinToString(";") else "")
        put("IsTranscriptionServiceEnabled", user.account.transcriptionServiceMinutes > 0)
        put("IsMultiSpeakerTranscriptionEnabled", false)
        put("SpeechKitSRSettings", JsonNull)
    })
}
