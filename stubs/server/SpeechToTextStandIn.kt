// Stand-in for the dictation service's speech-to-text service, as
// recorder/speechtotext/speechlive/SpeechLiveSpeechToTextService calls it: the REST API under
// `{SttRestApi}/api/v1/` (new session, supported languages, voice commands, custom voice commands,
// recognition settings / vocabulary) and the SignalR hub at `{SttStreamingRecognition}/streamingRecognition`
// (negotiate, then WebSocket with the JSON hub protocol) taking BeginNewRecognitionForDesktopApp,
// UploadChunk, StopRecognition and CloseDictation and sending RecognizedText and RecognitionCompleted.
// Recognising speech is what no served package does here: RecognitionRule is the stand-in's own
// plain rule that turns audio into text.

package stubs.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.put
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.ByteString
import java.util.Base64
import kotlin.math.abs
import kotlin.math.min

/**
 * The stand-in's recognition rule: the audio (16-bit PCM) is cut into one-second pieces, and each
 * piece whose mean absolute level is above [THRESHOLD] becomes the next word of [WORDS]; silent
 * pieces give nothing. Three seconds of speech and one of silence thus read "the quick brown".
 */
internal object RecognitionRule {
    private val WORDS = "the quick brown fox jumps over the lazy dog".split(" ")
    private const val THRESHOLD = 500

    fun word(index: Int) = WORDS[index % WORDS.size]

    /** Whether the piece [from] until [to] of [pcm] (frames of [frameSize] bytes, first channel read) is voiced. */
    fun voiced(pcm: ByteArray, from: Int, to: Int, frameSize: Int): Boolean {
        var sum = 0L
        var count = 0
        var i = from
        while (i + 1 < to) {
            sum += abs(((pcm[i].toInt() and 0xff) or (pcm[i + 1].toInt() shl 8)).toShort().toInt())
            count++
            i += frameSize.coerceAtLeast(2)
        }
        return count > 0 && sum / count > THRESHOLD
    }

    /** The text of a whole WAV file; other audio gives no text. */
    fun transcribe(file: ByteArray): String {
        val wav = wavInfo(file)?.takeIf { it.format == 1 && it.bitsPerSample == 16 && it.byteRate > 0 } ?: return ""
        val words = mutableListOf<String>()
        val end = wav.dataOffset + wav.dataSize
        var pos = wav.dataOffset
        while (pos < end) {
            val to = min(pos + wav.byteRate, end)
            if (voiced(file, pos, to, wav.blockAlign)) words += word(words.size)
            pos = to
        }
        return words.joinToString(" ")
    }

    /** Length of an audio file in minutes (unknown formats counted as 16 kHz 16-bit mono). */
    fun minutes(file: ByteArray): Double = (wavInfo(file)?.durationMillis ?: (file.size / 32L)) / 60000.0
}

/**
 * The voice commands of a language as the service lists them under its headers: the spoken
 * spacings, and the punctuation marks and signs, each with the words that say it.
 */
class VoiceCommands(
    val title: String, val spacingsHeader: String, val punctuationsHeader: String, val signsHeader: String,
    val spacings: List<String>, val punctuations: Map<String, List<String>>, val signs: Map<String, List<String>>,
)

internal class SpeechToTextStandIn(private val server: StandInServer) {
    /** STT sessions (createNewSession) by id: the account id. */
    private val sessions = mutableMapOf<String, String>()
    private val customCommands = mutableMapOf<String, MutableList<CustomCommand>>()
    /** Vocabulary by account id and language. */
    private val vocabulary = mutableMapOf<Pair<String, String>, String>()
    /** Voice commands by language code, as the run sets them up. */
    private val voiceCommands = mutableMapOf<String, VoiceCommands>()

    private class CustomCommand(val id: String, var active: Boolean, var languageCode: String, var command: String, var replacement: String) {
        fun json() = buildJsonObject {
            put("active", active)
            put("commandId", id)
            put("languageCode", languageCode)
            put("command", command)
            put("replacement", replacement)
        }
    }

    /** The custom commands the account [accountId] holds, as the stand-in stores them. */
    fun customCommandsOf(accountId: String): List<String> = synchronized(server.lock) {
        customCommands[accountId].orEmpty().map { it.command }
    }

    /** Sets the voice commands of [language]; null takes them away. */
    fun setVoiceCommands(language: String, commands: VoiceCommands?) = synchronized(server.lock) {
        if (commands == null) voiceCommands.remove(language) else voiceCommands[language] = commands
    }

    // region REST

    fun handleRest(request: RecordedRequest, path: List<String>): MockResponse = synchronized(server.lock) {
        if (path.firstOrNull() != "api") throw Refused(404)
        val rest = path.drop(if (path.getOrNull(1) == "v1") 2 else 1)
        fun on(method: String, pattern: String): List<String>? = if (request.method == method) match(pattern, rest) else null

        on("GET", "login/createNewSession")?.let {
            val sessionId = newId()
            sessions[sessionId] = server.identity.accountFor(request).account.id
            return jsonResponse(buildJsonObject { put("sessionID", sessionId) })
        }
        on("GET", "settings/getSupportedLanguages")?.let {
            return jsonResponse(JsonArray(LANGUAGES.map { (value, text) -> buildJsonObject { put("value", value); put("text", text) } }))
        }
        on("GET", "SupportedLanguages/Nuance")?.let { return jsonResponse(JsonArray(LANGUAGES.map { JsonPrimitive(it.first) })) }
        on("GET", "settings/getTextReplacement/*")?.let { return voiceCommands(it[0]) }
        val user = server.identity.accountFor(request)
        val commands = customCommands.getOrPut(user.account.id) { mutableListOf() }
        on("GET", "customvoicecommands")?.let {
            val language = request.requestUrl!!.queryParameter("languageCode")
            return jsonResponse(JsonArray(commands.filter { language == null || it.languageCode == language }.map { it.json() }))
        }
        on("POST", "customvoicecommands")?.let {
            val body = request.jsonBody()
            val command = CustomCommand(newId(), body.bool("active") ?: true, body.str("languageCode") ?: "",
                body.str("command") ?: throw Refused(400), body.str("replacement") ?: "")
            if (commands.any { it.languageCode == command.languageCode && it.command.equals(command.command, true) }) throw Refused(409)
            commands += command
            return jsonResponse(command.json())
        }
        on("PUT", "customvoicecommands")?.let {
            val body = request.jsonBody()
            val command = commands.firstOrNull { it.id == body.str("commandId") } ?: throw Refused(404)
            val text = body.str("command") ?: command.command
            if (commands.any { it !== command && it.languageCode == command.languageCode && it.command.equals(text, true) }) throw Refused(409)
            command.command = text
            command.active = body.bool("active") ?: command.active
            command.replacement = body.str("replacement") ?: command.replacement
            return MockResponse()
        }
        on("DELETE", "customvoicecommands/*")?.let {
            if (!commands.removeAll { c -> c.id == it[0] }) throw Refused(404)
            return MockResponse()
        }
        on("GET", "Settings/RecognitionSettings/*/*/*")?.let {
            return jsonResponse(buildJsonObject {
                put("languageCode", it[2])
                put("autoPunctuation", false)
                put("dictionary", vocabulary[user.account.id to it[2]] ?: "")
            })
        }
        on("PUT", "Settings/RecognitionSettings/*/*")?.let {
            val body = request.jsonBody()
            vocabulary[user.account.id to (body.str("languageCode") ?: throw Refused(400))] = body.str("dictionary") ?: ""
            return MockResponse()
        }
        throw Refused(404)
    }

    /** The voice commands of [language]; 404 for a language without any. */
    private fun voiceCommands(language: String): MockResponse {
        val commands = voiceCommands[language] ?: throw Refused(404)
        fun signs(marks: Map<String, List<String>>) = JsonArray(marks.map { (value, texts) ->
            buildJsonObject { put("value", value); put("texts", JsonArray(texts.map { JsonPrimitive(it) })) }
        })
        return jsonResponse(buildJsonObject {
            put("title", commands.title)
            put("spacingsHeader", commands.spacingsHeader)
            put("punctuationsHeader", commands.punctuationsHeader)
            put("signsHeader", commands.signsHeader)
            put("spacings", JsonArray(commands.spacings.map { JsonPrimitive(it) }))
            put("punctuations", signs(commands.punctuations))
            put("signs", signs(commands.signs))
        })
    }

    // endregion

    // region SignalR hub

    fun handleHub(request: RecordedRequest, path: List<String>): MockResponse {
        if (path.firstOrNull() != "streamingRecognition") throw Refused(404)
        // In this stub, negotiate answers any HTTP method and gives a connectionToken equal to the
        // connectionId. A SignalR server takes negotiate only by POST, and for negotiateVersion 1
        // it issues a connectionToken distinct from the connectionId.
        if (path.getOrNull(1) == "negotiate") {
            val id = newId()
            return jsonResponse(buildJsonObject {
                put("connectionId", id)
                put("connectionToken", id)
                put("negotiateVersion", 1)
                put("availableTransports", buildJsonArray {
                    add(buildJsonObject {
                        put("transport", "WebSockets")
                        put("transferFormats", buildJsonArray { add(JsonPrimitive("Text")) })
                    })
                })
            })
        }
        // Any upgrade request is accepted here, without checking its id query parameter against an
        // earlier negotiate. A SignalR server refuses a connection token it has not issued.
        return MockResponse().withWebSocketUpgrade(HubConnection())
    }

    private class Recognition(val account: AccountState, val sampleRate: Int) {
        var audio = ByteArray(0)
        val words = mutableListOf<String>()
        var wordIndex = 0
        var seconds = 0.0
    }

    /** One client of the hub: handshake, then invocations separated by the record separator 0x1E. */
    private inner class HubConnection : WebSocketListener() {
        private var handshakeDone = false
        private var recognition: Recognition? = null


        /** The Java client sends its JSON messages in binary frames. */
        override fun onMessage(webSocket: WebSocket, bytes: ByteString) = onMessage(webSocket, bytes.utf8())

        override fun onMessage(webSocket: WebSocket, text: String) {
            text.split(SEPARATOR).filter { it.isNotBlank() }.forEach { message(webSocket, Json.parseToJsonElement(it).jsonObject) }
        }

        private fun send(webSocket: WebSocket, message: JsonObject) {
            webSocket.send(message.toString() + SEPARATOR)
        }

        private fun message(webSocket: WebSocket, message: JsonObject) {
            // The stub takes any first message as the handshake and always answers with the empty
            // object. A SignalR server reads the protocol and version in the handshake and answers
            // with an error when it does not support them.
            if (!handshakeDone) { // {"protocol":"json","version":1}
                handshakeDone = true
                send(webSocket, JsonObject(emptyMap()))
                return
            }
            // Ping messages (type 6) and all other types besides 1 and 7 are ignored, and the stub
            // never sends pings of its own. A SignalR server sends keep-alive pings at an interval
            // while the connection is open.
            when (message["type"]?.jsonPrimitive?.int) {
                1 -> invocation(webSocket, message)
                7 -> webSocket.close(1000, null)
            }
        }

        private fun invocation(webSocket: WebSocket, message: JsonObject) {
            val arguments = message["arguments"]?.jsonArray?.firstOrNull() as? JsonObject ?: JsonObject(emptyMap())
            val events = mutableListOf<Pair<String, JsonObject?>>()
            val error = try {
                synchronized(server.lock) {
                    when (message.str("target")) {
                        "BeginNewRecognitionForDesktopApp" -> begin(arguments)
                        "UploadChunk" -> chunk(arguments, events)
                        "StopRecognition" -> stop(events)
                        "CloseDictation" -> { recognition = null }
                        else -> throw Refused(404, "Unknown method ${message.str("target")}")
                    }
                }
                null
            } catch (refused: Refused) {
                refused.body
            }
            message.str("invocationId")?.let { id ->
                send(webSocket, buildJsonObject { put("type", 3); put("invocationId", id); if (error != null) put("error", error) })
            }
            events.forEach { (target, argument) ->
                send(webSocket, buildJsonObject {
                    put("type", 1)
                    put("target", target)
                    put("arguments", JsonArray(listOfNotNull(argument)))
                })
            }
        }

        private fun begin(arguments: JsonObject) {
            val account = sessions[arguments.str("WebAccessSessionId")]?.let { server.accountById(it) }
                ?: throw Refused(401, "Unknown session")
            if (!account.mayUseSpeechRecognition) throw Refused(403, "Speech_recognition_not_available")
            recognition = Recognition(account, arguments.str("SampleRate")?.toIntOrNull()?.takeIf { it > 0 } ?: 16000)
        }

        private fun chunk(arguments: JsonObject, events: MutableList<Pair<String, JsonObject?>>) {
            val r = recognition ?: throw Refused(409, "No recognition started")
            r.audio += Base64.getDecoder().decode(arguments.str("DataAsBase64") ?: "")
            val second = r.sampleRate * 2
            val wordsBefore = r.words.size
            var used = 0
            while (r.audio.size - used >= second) {
                recognise(r, used, used + second)
                used += second
            }
            r.audio = r.audio.copyOfRange(used, r.audio.size)
            if (r.words.size > wordsBefore) events += "RecognizedText" to recognized(r.words.joinToString(" "), "LowStability")
        }

        private fun recognise(r: Recognition, from: Int, to: Int) {
            r.seconds += (to - from) / (r.sampleRate * 2.0)
            if (RecognitionRule.voiced(r.audio, from, to, 2)) r.words += RecognitionRule.word(r.wordIndex++)
        }

        /** Recognises what is left, sends the final text, counts the minutes and reports completion. */
        private fun stop(events: MutableList<Pair<String, JsonObject?>>) {
            val r = recognition ?: throw Refused(409, "No recognition started")
            if (r.audio.isNotEmpty()) recognise(r, 0, r.audio.size)
            r.audio = ByteArray(0)
            if (r.words.isNotEmpty()) events += "RecognizedText" to recognized(r.words.joinToString(" "), "Final")
            r.words.clear()
            if (!r.account.account.speechRecognitionPackage) r.account.usedSpeechRecognitionMinutes += r.seconds / 60
            r.seconds = 0.0
            events += "RecognitionCompleted" to null
        }

        private fun recognized(text: String, type: String) = buildJsonObject { put("RecognizedText", text); put("Type", type) }
    }

    // endregion

    companion object {
        private const val SEPARATOR = "\u001e"

        /** The languages the stand-in recognises (by its rule, all alike). */
        private val LANGUAGES = listOf("en-US" to "English (US)", "en-GB" to "English (UK)", "de-DE" to "Deutsch", "fr-FR" to "Français", "nl-NL" to "Nederlands")
    }
}
