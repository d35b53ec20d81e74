package torleza.dictationapi.speechlive

import torleza.dictationapi.DictationApi
import torleza.dictationapi.speechlive.dto.UpdateValviTroResponseDto
import torleza.dictationapi.speechlive.dto.UpdateDictationStateRequestDto
import torleza.entity.Attachment
import torleza.entity.Dictation
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareGet
import io.ktor.client.request.put
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.utils.io.core.ByteReadPacket
import util.Either
import util.io.ContentTypeExtractor
import util.io.File
import util.log.Logger
import util.network.ApiError

class SpeechLiveDictationApi(
    private val httpClient: HttpClient,
    private val logger: Logger,
    private val contentTypeExtractor: ContentTypeExtractor
) : DictationApi{
    override suspend fun downloadAttachment(
        userId: String,
        attachment: Attachment,
        destinationFile: File,
        onProgress: (Long,Long) -> Unit
    ): Either<Boolean,ApiError> = safeCall(userId, "dictations/${attachment.dictationId}/attachments/${attachment.id}/download") { endPoint ->
        logger.i("TypeVersion: ${attachment.category.toAttachmentTypeVersion()}")
        // prepareGet only builds the request. downloadFile runs it, so the response body can be
        // streamed to destinationFile and reported through onProgress(bytes so far, total).
        val statement = httpClient.prepareGet {
            apiUrl(endPoint, userId, 1)
            // typeVersion is derived from the attachment category, so each kind of attachment is
            // requested in its own format version.
            parameter("typeVersion", attachment.category.toAttachmentTypeVersion())
        }
        downloadFile(statement, destinationFile, onProgress)
    }

    override suspend fun updateValviTro(
        userId: String,
        dictation: Dictation,
        metadataFileHash: String
    ): Either<String, ApiError> = safeCall(userId, "dictations/${dictation.id}/properties",) { endPoint ->
        updateValviTroCall(dictation,metadataFileHash).invoke(endPoint)
    }

    override suspend fun updateDictationState(
        userId: String,
        dictationId: String,
        stateId: Int,
        metadataFileHash: String
    ): Either<String, ApiError> = safeCall(userId, "dictations/${dictationId}/state") { endPoint ->
        val dto = UpdateDictationStateRequestDto(
            metadataFileHash = metadataFileHash,
            stateId = stateId
        )
        // The state update returns the same response DTO as the properties update, and the
        // server's new metadata hash is taken from it.
        val response = httpClient.put {
            apiUrl(endPoint, userId, 1)
            json()
            setBody(dto)
        }.body<UpdateValviTroResponseDto>()
        // A null hash in the response becomes an empty string, so callers always get a String on
        // success and never null.
        response.metadataFileHash.orEmpty()
    }

    override suspend fun updateDictationAudio(
        userId: String,
        dictationId: String,
        dictationFile: File
    ): Either<String, ApiError> = safeCall(userId, "dictations/${dictationId}/audio", false) { endPoint ->
        // File metadata fields followed by the raw audio bytes as a file part
        val multiPartFormDataContent = formData {
            append("Name", "dictationFile")
            append("FileName", dictationFile.name)
            append("Length", dictationFile.sizeBytes)
            append(
                key = "dictationFile",
                value = ByteReadPacket(dictationFile.readBytes()),
                headers = Headers.build {
                    append(HttpHeaders.ContentType, contentTypeExtractor.extract(dictationFile.absolutePath))
                    append(HttpHeaders.ContentDisposition, "filename=${dictationFile.name}")
                    // The part's Content-Length is the file size in bytes, the same value sent in
                    // the "Length" field, so the two always agree.
                    append(HttpHeaders.ContentLength, dictationFile.sizeBytes.toString())
                }
            )
        }
        // The request is built with an explicit PUT method because a multipart body is sent, not
        // the JSON body that json() sets up for the other PUT calls.
        val response = httpClient.request {
            method = HttpMethod.Put
            setBody(MultiPartFormDataContent(multiPartFormDataContent))
            apiUrl(endPoint, userId, 1)
        }.body<UpdateValviTroResponseDto>()
        response.metadataFileHash.orEmpty()
    }

    override suspend fun sendToSpeechRecognition(
        userId: String,
        dictationId: String,
        metadataFileHash: String,
        languageCode: String,
        numberOfSpeakers: Int,
        isNuanceJob: Boolean?
    ): Either<Unit, ApiError> = safeCall(userId, "dictations/$dictationId/transcriptions/speechRecognition") { endPoint ->
        sendToSpeechRecognitionCall(
            languageCode = languageCode,
            baseMetadataFileHash = metadataFileHash,
            logNuanceXmlJobInfoEvent = isNuanceJob,
            numberOfSpeakers = numberOfSpeakers,
            userId = userId
        ).invoke(endPoint)
    }
}
