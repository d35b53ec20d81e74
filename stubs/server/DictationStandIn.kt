// Stand-in for the dictation service's dictation and admin APIs under `{DictationApi}/api/v{n}/`,
// as torleza/dictationapi/speechlive/SpeechLiveDictationApi and
// torleza/adminapi/speechlive/SpeechLiveAdminApi call them, and for the blob storage that attachment
// upload slots point at (`{server}/blob/{slotId}`, block and block-list PUTs). What is uploaded is
// kept and listed; a download returns what was uploaded.

package stubs.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** A file of a dictation: its audio, a transcription or an attachment (category as DictationFileCategory ids). */
class StoredFile internal constructor(
    val id: String,
    var name: String,
    val category: String,
    bytes: ByteArray,
    var mimeType: String,
    val createdBy: String,
) {
    var bytes: ByteArray = bytes
        internal set
    val createdAt: Long = System.currentTimeMillis()
    var modifiedAt: Long = createdAt
        internal set
    var modifiedBy: String = createdBy
        internal set
}

/** A dictation as uploaded, with its properties (keys as the dictation DTO names them) and files. */
class StoredDictation internal constructor(val id: String, val authorId: String, val service: String) {
    val properties: MutableMap<String, String> = mutableMapOf()
    var state: Int = 0
        internal set
    var priority: Int = 0
        internal set
    var isArchived = false
        internal set
    internal var createDateTime: String? = null
    internal var createDateTimeUtc: String? = null
    internal var dueDateUtc: String? = null
    internal var uploadedAt = 0L
    internal var lastChange = System.currentTimeMillis()
    internal var lastModifiedBy = authorId
    var assignee: Typist? = null
        internal set
    val files: MutableList<StoredFile> = mutableListOf()

    val audio: StoredFile? get() = files.firstOrNull { it.category == AUDIO }

    /** Changes with every change of state, properties or files. */
    val metadataHash: String
        get() = sha256("$state|$priority|$properties|$dueDateUtc|${files.joinToString { it.id + sha256(it.bytes) }}".toByteArray())

    internal fun touch(by: String) {
        lastChange = System.currentTimeMillis()
        lastModifiedBy = by
    }

    internal fun property(key: String, value: String?) {
        val name = PROPERTIES.firstOrNull { it.equals(key, true) } ?: return
        if (value != null) properties[name] = value
    }

    companion object {
        const val AUDIO = "Audio"
        const val TRANSCRIPTION = "Transcription"
        const val ATTACHMENT = "Attachment"
        internal val PROPERTIES = listOf("title", "worktype", "category", "comment", "department", "keyword", "dpmBarcode") +
            (1..5).map { "custom$it" }
    }
}

internal class UploadSlot(val id: String, val dictationId: String, val name: String, val contentType: String) {
    var state = 0
    val blocks = mutableMapOf<String, ByteArray>()
    var content: ByteArray? = null
}

internal class DictationStandIn(private val server: StandInServer) {
    val all = mutableListOf<StoredDictation>()
    private val slots = mutableMapOf<String, UploadSlot>()

    fun handle(request: RecordedRequest, path: List<String>): MockResponse = synchronized(server.lock) {
        if (path.size < 3 || path[0] != "api") throw Refused(404)
        val user = server.identity.accountFor(request)
        val rest = path.drop(2)
        fun on(method: String, pattern: String): List<String>? = if (request.method == method) match(pattern, rest) else null

        on("GET", "dictations")?.let { return list(request, user) }
        on("POST", "dictations")?.let { return upload(request, user) }
        on("POST", "dictations/assigndictation")?.let { return assign(request, user) }
        on("POST", "dictations/actions/reroute/*")?.let { return reroute(it[0], user) }
        on("GET", "dictations/*")?.let { return jsonResponse(dictationInfo(find(it[0], user))) }
        on("DELETE", "dictations/*")?.let { all.remove(find(it[0], user)); return MockResponse() }
        on("GET", "dictations/*/download")?.let { return zip(find(it[0], user)) }
        on("PUT", "dictations/*/properties")?.let { return updateProperties(request, find(it[0], user), user) }
        on("PUT", "dictations/*/state")?.let { return updateState(request, find(it[0], user), user) }
        on("PUT", "dictations/*/audio")?.let { return updateAudio(request, find(it[0], user), user) }
        on("POST", "dictations/*/transcriptions/speechRecognition")?.let { return speechRecognition(find(it[0], user), user) }
        on("POST", "dictations/*/transcriptions/transcriptionService")?.let { return transcriptionService(find(it[0], user), user) }
        on("GET", "dictations/*/attachments")?.let { return attachments(request, find(it[0], user)) }
        on("POST", "dictations/*/attachments")?.let { return uploadAttachment(request, find(it[0], user), user) }
        on("POST", "dictations/*/attachments/uploadSlots")?.let { return createSlot(request, find(it[0], user), user) }
        on("GET", "dictations/*/attachments/uploadSlots/*")?.let {
            return jsonResponse(buildJsonObject { put("slotState", slot(it[1], find(it[0], user)).state) })
        }
        on("PUT", "dictations/*/attachments/uploadSlots/*")?.let { return updateSlot(request, find(it[0], user), slot(it[1], find(it[0], user)), user) }
        on("GET", "dictations/*/attachments/*")?.let { val d = find(it[0], user); return jsonResponse(attachmentInfo(d, file(d, it[1]))) }
        on("DELETE", "dictations/*/attachments/*")?.let { val d = find(it[0], user); d.files.remove(file(d, it[1])); d.touch(user.account.id); return MockResponse() }
        on("GET", "dictations/*/attachments/*/download")?.let {
            val f = file(find(it[0], user), it[1])
            return MockResponse().setHeader("Content-Type", f.mimeType).setBody(Buffer().write(f.bytes))
        }
        on("GET", "settings/subscriptionAndUserInfo")?.let { return subscriptionAndUserInfo(user) }
        on("GET", "settings/userCreditInfo")?.let { return userCreditInfo(user) }
        on("PATCH", "settings/preferredAlternateTypistTeam")?.let { return preferredTypist(request, user) }
        on("GET", "Assignment/GetAvailableAuthorsAssignments")?.let { return jsonResponse(JsonArray(server.typists.map { assignee(it) })) }
        throw Refused(404)
    }

    private fun find(id: String, user: AccountState): StoredDictation =
        all.firstOrNull { it.id == id && it.authorId == user.account.id } ?: throw Refused(404)

    private fun file(dictation: StoredDictation, id: String) = dictation.files.firstOrNull { it.id == id } ?: throw Refused(404)

    private fun slot(id: String, dictation: StoredDictation) =
        slots[id]?.takeIf { it.dictationId == dictation.id } ?: throw Refused(404)

    /** Uploads and changes need an active subscription. */
    private fun requireActive(user: AccountState) {
        if (!user.isActive) throw Refused(403, """{"error":"Subscription_not_active"}""")
    }

    private fun list(request: RecordedRequest, user: AccountState): MockResponse {
        val url = request.requestUrl!!
        val states = url.queryParameterValues("stateId").mapNotNull { it?.toIntOrNull() }
        val archived = url.queryParameter("isArchive") == "true"
        val page = url.queryParameter("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val pageSize = url.queryParameter("pageSize")?.toIntOrNull()?.coerceAtLeast(1) ?: 50
        val selected = all.filter { it.authorId == user.account.id && it.isArchived == archived && (states.isEmpty() || it.state in states) }
            .sortedByDescending { it.lastChange }
            .drop((page - 1) * pageSize).take(pageSize)
        return jsonResponse(buildJsonObject { put("data", JsonArray(selected.map { dictationInfo(it) })) })
    }

    private fun dictationInfo(d: StoredDictation): JsonObject {
        val author = server.accountById(d.authorId)?.account
        val modifier = server.accountById(d.lastModifiedBy)?.account ?: author
        val wav = d.audio?.let { wavInfo(it.bytes) }
        return buildJsonObject {
            put("id", d.id)
            put("state", d.state)
            put("author", user(author, d.authorId))
            put("lastModifiedByUser", user(modifier, d.lastModifiedBy))
            put("priority", d.priority)
            put("hasTranscription", d.files.any { it.category == StoredDictation.TRANSCRIPTION })
            put("hasAttachments", d.files.any { it.category == StoredDictation.ATTACHMENT })
            put("metadataHash", d.metadataHash)
            put("soundLengthInMsec", wav?.durationMillis?.toInt() ?: 0)
            put("lastChangeDateTimeUtc", apiTime(d.lastChange))
            put("uploadDateTimeUtc", apiTime(d.uploadedAt))
            put("createDateTime", d.createDateTime)
            put("createDateTimeUtc", d.createDateTimeUtc)
            StoredDictation.PROPERTIES.forEach { put(it, d.properties[it] ?: "") }
            if (wav != null) put("audioInformation", buildJsonObject {
                put("type", 1) // AudioType.WAV
                put("format", wav.format)
                put("numOfChannels", wav.channels)
                put("sampleRate", wav.sampleRate)
                put("byteRate", wav.byteRate)
                put("blockAlign", wav.blockAlign)
                put("bitsPerSample", wav.bitsPerSample)
            })
            put("files", JsonArray(d.files.map { f ->
                buildJsonObject {
                    put("id", f.id)
                    put("name", f.name)
                    put("fileHash", sha256(f.bytes))
                    put("sizeBytes", f.bytes.size)
                    put("category", f.category)
                }
            }))
            d.assignee?.let { put("assignedTo", assignee(it)) }
            put("dueDateUtc", d.dueDateUtc)
        }
    }

    private fun user(account: Account?, id: String) = buildJsonObject {
        put("id", id)
        put("role", 0)
        put("state", 0)
        put("friendlyName", account?.name ?: "")
    }

    /** The service names an assignee with a suffix telling its kind (AssigneeType ids). */
    private fun assignee(typist: Typist) = buildJsonObject {
        val suffix = mapOf(0 to " (Default Team)", 1 to " (Unassigned)", 3 to " (Typist)", 4 to " (Multiple team)")[typist.assignmentType] ?: ""
        put("id", typist.id)
        put("name", typist.name + suffix)
        put("assignmentType", typist.assignmentType)
    }

    private fun attachmentInfo(d: StoredDictation, f: StoredFile) = buildJsonObject {
        put("id", f.id)
        put("dictationId", d.id)
        put("name", f.name)
        put("sizeBytes", f.bytes.size)
        put("fileHash", sha256(f.bytes))
        put("createdAt", apiTime(f.createdAt))
        put("modifiedAt", apiTime(f.modifiedAt))
        put("mimeType", f.mimeType)
        put("category", f.category)
        put("createdBy", f.createdBy)
        put("modifiedBy", f.modifiedBy)
    }

    private fun upload(request: RecordedRequest, user: AccountState): MockResponse {
        requireActive(user)
        val parts = request.formParts()
        val files = parts.filter { it.name.equals("dictationFile", true) && it.fileName != null }
        val audio = files.firstOrNull() ?: throw Refused(400, """{"error":"No dictationFile"}""")
        val id = parts.field("DictationId")?.ifBlank { null } ?: newId()
        val audioName = parts.field("FileName")?.ifBlank { null } ?: audio.fileName!!
        val userId = user.account.id
        if (all.any { it.authorId == userId && it.id != id && it.audio?.name == audioName }) {
            throw Refused(409, """{"error":"Dictation_file_already_exists"}""")
        }
        all.removeAll { it.id == id && it.authorId == userId }
        val d = StoredDictation(id, userId, "speechlive")
        parts.filter { it.fileName == null }.forEach { d.property(it.name, it.text) }
        d.state = parts.field("State")?.toIntOrNull() ?: 0
        d.priority = parts.field("Priority")?.toIntOrNull() ?: 0
        d.createDateTime = parts.field("CreateDateTime")
        d.createDateTimeUtc = parts.field("createDateTimeUtc")
        d.dueDateUtc = parts.field("dueDateUtc")
        d.files += StoredFile(newId(), audioName, StoredDictation.AUDIO, audio.bytes, audio.contentType ?: "audio/wav", userId)
        files.getOrNull(1)?.let {
            d.files += StoredFile(newId(), it.fileName!!, StoredDictation.TRANSCRIPTION, it.bytes, it.contentType ?: "application/octet-stream", userId)
        }
        d.uploadedAt = System.currentTimeMillis()
        d.touch(userId)
        all += d
        return jsonResponse(buildJsonObject { put("dictationId", id) })
    }

    private fun assign(request: RecordedRequest, user: AccountState): MockResponse {
        val body = request.jsonBody()
        val d = find(body.str("dictationId") ?: throw Refused(400), user)
        d.assignee = server.typists.firstOrNull { it.id == body.str("teamId") } ?: throw Refused(404)
        d.touch(user.account.id)
        return MockResponse()
    }

    /**
     * Auto-assignment: a dictation already assigned to a team keeps it; an unassigned one goes to the
     * author's preferred typist, else the default team, else the first typist.
     */
    private fun reroute(id: String, user: AccountState): MockResponse {
        val d = find(id, user)
        d.assignee = d.assignee ?: server.typists.firstOrNull { it.id == user.preferredTypist }
            ?: server.typists.firstOrNull { it.assignmentType == 0 } ?: server.typists.firstOrNull() ?: throw Refused(404)
        d.touch(user.account.id)
        return MockResponse()
    }

    private fun hashResponse(d: StoredDictation) = jsonResponse(buildJsonObject { put("metadataFileHash", d.metadataHash) })

    private fun updateProperties(request: RecordedRequest, d: StoredDictation, user: AccountState): MockResponse {
        val body = request.jsonBody()
        body.str("stateId", "state")?.toIntOrNull()?.let { d.state = it }
        body.str("priority")?.toIntOrNull()?.let { d.priority = it }
        StoredDictation.PROPERTIES.forEach { d.property(it, body.str(it)) }
        if (body.keys.any { it.equals("dueDate", true) || it.equals("dueDateUtc", true) }) d.dueDateUtc = body.str("dueDate", "dueDateUtc")
        d.touch(user.account.id)
        return hashResponse(d)
    }

    private fun updateState(request: RecordedRequest, d: StoredDictation, user: AccountState): MockResponse {
        d.state = request.jsonBody().str("state", "stateId")?.toIntOrNull() ?: throw Refused(400)
        d.touch(user.account.id)
        return hashResponse(d)
    }

    private fun updateAudio(request: RecordedRequest, d: StoredDictation, user: AccountState): MockResponse {
        requireActive(user)
        val parts = request.formParts()
        val part = parts.firstOrNull { it.name.equals("dictationFile", true) && it.fileName != null } ?: throw Refused(400)
        val audio = d.audio ?: throw Refused(404)
        audio.bytes = part.bytes
        audio.name = parts.field("FileName")?.ifBlank { null } ?: part.fileName!!
        audio.modifiedAt = System.currentTimeMillis()
        audio.modifiedBy = user.account.id
        d.touch(user.account.id)
        return hashResponse(d)
    }

    /** Recognises the audio by the stand-in's rule, adds the text as transcription and counts the minutes. */
    private fun speechRecognition(d: StoredDictation, user: AccountState): MockResponse {
        if (!user.mayUseSpeechRecognition) throw Refused(403, """{"error":"Speech_recognition_not_available"}""")
        val audio = d.audio ?: throw Refused(404)
        val text = RecognitionRule.transcribe(audio.bytes)
        if (!user.account.speechRecognitionPackage) user.usedSpeechRecognitionMinutes += RecognitionRule.minutes(audio.bytes)
        d.files.removeAll { it.category == StoredDictation.TRANSCRIPTION }
        d.files += StoredFile(newId(), audio.name.substringBeforeLast(".") + ".txt", StoredDictation.TRANSCRIPTION,
            text.toByteArray(), "text/plain", user.account.id)
        d.state = 5 // DictationState.TRANSCRIPTION_FINISHED
        d.touch(user.account.id)
        return MockResponse()
    }

    /** Queues the dictation for the transcription service, paid from the account's transcription minutes. */
    private fun transcriptionService(d: StoredDictation, user: AccountState): MockResponse {
        val minutes = RecognitionRule.minutes(d.audio?.bytes ?: throw Refused(404))
        val left = user.account.transcriptionServiceMinutes
        if (!user.isActive || left <= 0 || left < minutes) throw Refused(403, """{"error":"Transcription_service_not_available"}""")
        user.account = user.account.copy(transcriptionServiceMinutes = left - minutes)
        d.state = 11 // DictationState.QUEUED_FOR_TRANSCRIPTION_SERVICE
        d.touch(user.account.id)
        return MockResponse()
    }

    private fun attachments(request: RecordedRequest, d: StoredDictation): MockResponse {
        val url = request.requestUrl!!
        val categories = url.queryParameterValues("category").filterNotNull()
        val page = url.queryParameter("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val pageSize = url.queryParameter("pageSize")?.toIntOrNull()?.coerceAtLeast(1) ?: 100
        val selected = d.files.filter { categories.isEmpty() || it.category in categories }.drop((page - 1) * pageSize).take(pageSize)
        return jsonResponse(buildJsonObject { put("data", JsonArray(selected.map { attachmentInfo(d, it) })) })
    }

    private fun uploadAttachment(request: RecordedRequest, d: StoredDictation, user: AccountState): MockResponse {
        requireActive(user)
        val parts = request.formParts()
        val part = parts.firstOrNull { it.name.equals("attachment", true) && it.fileName != null } ?: throw Refused(400)
        val name = parts.field("FileName")?.ifBlank { null } ?: part.fileName!!
        val file = StoredFile(newId(), name, StoredDictation.ATTACHMENT, part.bytes, part.contentType ?: "application/octet-stream", user.account.id)
        d.files += file
        d.touch(user.account.id)
        return jsonResponse(buildJsonObject { put("fileName", name); put("dictationId", d.id); put("id", file.id) })
    }

    private fun createSlot(request: RecordedRequest, d: StoredDictation, user: AccountState): MockResponse {
        requireActive(user)
        val body = request.jsonBody()
        val slot = UploadSlot(newId(), d.id, body.str("fileName", "name") ?: throw Refused(400), body.str("contentType") ?: "application/octet-stream")
        slots[slot.id] = slot
        // This uri carries no SAS token, and handleBlob checks no authorisation. Blob Storage
        // refuses a block or block-list write that is not authorised.
        return jsonResponse(buildJsonObject { put("uri", "${server.baseUrl}/blob/${slot.id}"); put("slotId", slot.id) })
    }

    /**
     * The client sets 0 (open), 1 (completed) or 2 (canceled), which the slot then reports as 0, 2
     * and 4; completing turns the committed blob into an attachment of the dictation.
     */
    private fun updateSlot(request: RecordedRequest, d: StoredDictation, slot: UploadSlot, user: AccountState): MockResponse {
        val status = when (request.jsonBody().str("slotStatus")?.toIntOrNull()) { 0 -> 0; 1 -> 2; 2 -> 4; else -> throw Refused(400) }
        if (status == 2 && slot.state != 2) {
            val content = slot.content ?: throw Refused(409, """{"error":"Blob_not_committed"}""")
            d.files += StoredFile(newId(), slot.name, StoredDictation.ATTACHMENT, content, slot.contentType, user.account.id)
            d.touch(user.account.id)
        }
        slot.state = status
        return MockResponse()
    }

    /** Blob storage: `?comp=block&blockid=` keeps a block, `?comp=blocklist` joins the listed blocks. */
    fun handleBlob(request: RecordedRequest, path: List<String>): MockResponse = synchronized(server.lock) {
        val slot = slots[path.firstOrNull()] ?: throw Refused(404)
        // Only PUT is served, so a blob cannot be read back with GET as Blob Storage allows.
        if (request.method != "PUT" || slot.state >= 2) throw Refused(400)
        val url = request.requestUrl!!
        // A PUT without comp gets 400 here, while Blob Storage takes it as a whole-blob Put Blob.
        when (url.queryParameter("comp")) {
            "block" -> {
                // Any string is kept as a block id. Blob Storage requires base64 ids of one length
                // within a blob and rejects any others.
                slot.blocks[url.queryParameter("blockid") ?: throw Refused(400)] = request.body.readByteArray()
                slot.state = 1
            }
            "blocklist" -> {
                // Latest, Committed and Uncommitted entries are all looked up in the same block
                // map, and unlisted blocks stay kept. Blob Storage tells committed blocks from
                // uncommitted ones and discards uncommitted blocks that a commit leaves out.
                val ids = Regex("<(?:Latest|Committed|Uncommitted)>(.*?)</").findAll(request.body.readUtf8()).map { it.groupValues[1] }
                val out = ByteArrayOutputStream()
                ids.forEach { out.write(slot.blocks[it] ?: throw Refused(400, "Unknown block $it")) }
                slot.content = out.toByteArray()
            }
            else -> throw Refused(400)
        }
        // Both calls answer 201, as Blob Storage does. None of the ETag, Last-Modified or
        // request-id headers that Blob Storage sends come with it.
        MockResponse().setResponseCode(201)
    }

    private fun zip(d: StoredDictation): MockResponse {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            d.files.forEach { zip.putNextEntry(ZipEntry(it.name)); zip.write(it.bytes); zip.closeEntry() }
        }
        return MockResponse().setHeader("Content-Type", "application/zip").setBody(Buffer().write(out.toByteArray()))
    }

    private fun subscriptionAndUserInfo(user: AccountState): MockResponse {
        val account = user.account
        return jsonResponse(buildJsonObject {
            put("transcriptionServiceEnabled", user.isActive && account.transcriptionServiceMinutes > 0)
            put("transcriptionServiceAvailableMinutes", account.transcriptionServiceMinutes)
            put("sttServiceForUserEnabled", user.isActive)
            put("correctionPendingEnabled", account.correctionPending)
            put("isEmailSendingEnabled", account.emailSending)
            put("isSRTrialMinutes", !account.speechRecognitionPackage)
            (1..5).forEach { put("custom${it}Label", account.customLabels.getOrElse(it - 1) { "" }) }
            put("propOptions", JsonArray(account.propertyOptions.flatMap { (name, values) ->
                values.mapIndexed { order, value -> buildJsonObject { put("name", name); put("value", value); put("order", order) } }
            }))
            put("isNuanceLicensed", false)
            put("preferredTypistTeam", user.preferredTypist)
            put("alternateTypistTeam", user.alternateTypist)
            put("isPreferredTypistTeamConfiguredByAdmin", account.adminPreferredTypist.isNotEmpty())
            put("isAlternateTypistTeamConfiguredByAdmin", account.adminAlternateTypist.isNotEmpty())
        })
    }

    private fun userCreditInfo(user: AccountState): MockResponse {
        val trial = !user.account.speechRecognitionPackage
        return jsonResponse(buildJsonObject {
            put("accountID", user.account.subscriptionId)
            put("ndevsrMaxFreeCredit", if (trial) user.account.speechRecognitionMinutes else 0.0)
            put("ndevsrUsedFreeCredit", if (trial) user.usedSpeechRecognitionMinutes else 0.0)
            put("ndevsrMaxPurchasedCredit", 0.0)
            put("isSRTrialMinutes", if (trial) 1.0 else 0.0)
        })
    }

    private fun preferredTypist(request: RecordedRequest, user: AccountState): MockResponse {
        val body = request.jsonBody()
        val id = body.str("typistTeamId", "typistId") ?: throw Refused(400)
        if (id.isNotEmpty() && server.typists.none { it.id == id }) throw Refused(404)
        if (body.bool("isAlternate", "isAlternative") == true) user.alternateTypist = id else user.preferredTypist = id
        return MockResponse()
    }
}

/** Matches [path] against [pattern] (segments split by "/", names ignoring case, "*" any one); returns the segments under "*". */
internal fun match(pattern: String, path: List<String>): List<String>? {
    val parts = pattern.split("/")
    if (parts.size != path.size) return null
    val ids = mutableListOf<String>()
    for ((p, s) in parts.zip(path)) {
        if (p == "*") ids += s else if (!p.equals(s, true)) return null
    }
    return ids
}

/** The header of a RIFF/WAVE file and where its samples lie. */
internal class WavInfo(
    val format: Int, val channels: Int, val sampleRate: Int, val byteRate: Int,
    val blockAlign: Int, val bitsPerSample: Int, val dataOffset: Int, val dataSize: Int,
) {
    val durationMillis: Long get() = if (byteRate > 0) dataSize * 1000L / byteRate else 0
}

internal fun wavInfo(bytes: ByteArray): WavInfo? {
    if (bytes.size < 12 || String(bytes, 0, 4) != "RIFF" || String(bytes, 8, 4) != "WAVE") return null
    val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
    var fmt: IntArray? = null
    var pos = 12
    while (pos + 8 <= bytes.size) {
        val id = String(bytes, pos, 4, Charsets.US_ASCII)
        val size = buffer.getInt(pos + 4)
        if (id == "fmt " && pos + 24 <= bytes.size) {
            fmt = intArrayOf(
                buffer.getShort(pos + 8).toInt() and 0xffff, buffer.getShort(pos + 10).toInt(), buffer.getInt(pos + 12),
                buffer.getInt(pos + 16), buffer.getShort(pos + 20).toInt(), buffer.getShort(pos + 22).toInt(),
            )
        }
        if (id == "data") {
            val f = fmt ?: return null
            // A recorder that never finished its header leaves the size 0 or -1: the rest is data
            val available = bytes.size - pos - 8
            val dataSize = if (size in 1..available) size else available
            return WavInfo(f[0], f[1], f[2], f[3], f[4], f[5], pos + 8, dataSize)
        }
        if (size < 0) return null
        pos += 8 + size + (size and 1)
    }
    return null
}
