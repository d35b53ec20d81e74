package torleza.dictationapi.speechlive

import torleza.adminapi.speechlive.dto.AssignRequestDto
import torleza.dictationapi.DictationApi
import torleza.dictationapi.speechlive.dto.CreateDictationResponse
import torleza.dictationapi.speechlive.dto.DeleteRequestDto
import torleza.entity.Dictation
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.utils.io.core.ByteReadPacket
import util.Either
import util.io.ContentTypeExtractor
import util.io.File
import util.network.ApiError
import util.time.TimeFormatter

class SpeechLiveDictationApi internal constructor(
    private val httpClient: HttpClient,
    private val timeFormatter: TimeFormatter,
    private val contentTypeExtractor: ContentTypeExtractor
) : DictationApi {

    override suspend fun uploadDictation(
        userId: String,
        dictation: Dictation,
        dictationFile: File,
        transcriptionFile: File?,
        attachmentFile: File?
    ): Either<String, ApiError> = safeCall(userId, "dictations", false) { urlBase ->
        val formData = formData {
            append("DictationId", dictation.id)
            append("State", dictation.state.id)
            append("Priority", dictation.priority)
            append("Worktype", dictation.workType)
            // The last formatter argument differs between local (true) and UTC (false) timestamps;
            // e.g. a UTC time of 1.5 s after the epoch formats as 1970-01-01T00:00:01.500.
            append(
                "CreateDateTime",
                timeFormatter.format(dictation.createdMillisecondsLocal, "yyyy-MM-dd'T'HH:mm:ss.SSS", true)
            )
            // A UTC creation time of zero or less counts as unset and the field is left out; only
            // the local CreateDateTime is always sent.
            if (dictation.createDateTimeMillisecondsUtc > 0) {
                append(
                    "createDateTimeUtc",
                    timeFormatter.format(dictation.createDateTimeMillisecondsUtc, "yyyy-MM-dd'T'HH:mm:ss.SSS", false)
                )
            }
            append("Title", dictation.title)
            append("Category", dictation.category)
            append("Comment", dictation.comment)
            append(
                "Department",
                dictation.department
            )
            append("Keyword", dictation.keyword)
            append("DPMBarcode", dictation.dpmBarcode)
            append("Custom1", dictation.custom1)
            append("Custom2", dictation.custom2)
            append("Custom3", dictation.custom3)
            append("Custom4", dictation.custom4)
            append("Custom5", dictation.custom5)

            append("Name", "dictationFile")
            append("FileName", dictationFile.name)
            append("Length", dictationFile.sizeBytes)
            // The whole audio file is read into memory before sending, so memory use grows with
            // the file size; the part's Content-Length comes from sizeBytes and must match the
            // bytes read.
            append("dictationFile", ByteReadPacket(dictationFile.readBytes()), Headers.build {
                append(HttpHeaders.ContentType, contentTypeExtractor.extract(dictationFile.absolutePath))
                append(HttpHeaders.ContentDisposition, "filename=${dictationFile.name}")
                append(HttpHeaders.ContentLength, dictationFile.sizeBytes.toString())
            })

            // A due date of zero or less counts as no due date and the field is omitted.
            if (dictation.dueDateMillisecondsUtc > 0) {
                append(
                    "dueDateUtc",
                    timeFormatter.format(dictation.dueDateMillisecondsUtc, "yyyy-MM-dd'T'HH:mm:ss.SSS", false)
                )
            }

            if (transcriptionFile != null) {
                // The transcription is sent under the same part name "dictationFile" as the audio,
                // so the form carries two parts with that name, audio first.
                append("dictationFile", ByteReadPacket(transcriptionFile.readBytes()), Headers.build {
                    append(HttpHeaders.ContentType, contentTypeExtractor.extract(transcriptionFile.absolutePath))
                    append(HttpHeaders.ContentDisposition, "filename=${transcriptionFile.name}")
                    append(HttpHeaders.ContentLength, transcriptionFile.sizeBytes.toString())
                })
            }
        }

        // The request method is set explicitly both before and after the body; only the last
        // assignment before sending takes effect, and both are Post, so the request is always a
        // POST.
        httpClient.post {
            method = HttpMethod.Post
            setBody(MultiPartFormDataContent(formData))
            method = HttpMethod.Post
            apiUrl(urlBase, userId, 1)
        }.body<CreateDictationResponse>().dictationId
    }

    override suspend fun deleteDictation(
        userId: String,
        dictationId: String,
        metadataFileHash: String
    ): Either<Unit, ApiError> = safeCall(userId, "dictations/$dictationId") {
        // The response body is read as a String only to consume it; the result is Unit on success.
        httpClient.delete {
            apiUrl(it, userId, 1)
            json()
            setBody(DeleteRequestDto(metadataFileHash))
        }.body<String>()
    }

    override suspend fun assignDictation(
        userId: String,
        dictationId: String,
        teamId: String
    ): Either<Unit, ApiError> = safeCall(userId, "dictations/assigndictation") {
        httpClient.post {
            apiUrl(it, userId, 1)
            json()
            setBody(AssignRequestDto(teamId, dictationId))
        }.body<String>()
    }

}
