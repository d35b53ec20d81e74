package torleza.dictationapi.speechlive

import torleza.dictationapi.DictationApi
import torleza.dictationapi.speechlive.dto.AttachmentInfoDto
import torleza.dictationapi.speechlive.dto.AttachmentInfoDtoListResultDto
import torleza.entity.Attachment
import torleza.entity.DictationFileCategory
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareGet
import util.Either
import util.io.File
import util.network.ApiError
import util.time.TimeFormatter

class SpeechLiveDictationApi(
    private val httpClient: HttpClient,
    private val timeFormatter: TimeFormatter,
) : DictationApi {

    /**
     * The response body is read as a String only to complete the call; its content is discarded
     * and success maps to Unit.
     */
    override suspend fun deleteAttachment(userId : String, dictationId: String, attachmentId: String): Either<Unit, ApiError> =
        safeCall(userId, "dictations/$dictationId/attachments/$attachmentId") { path ->
            httpClient.delete {
                apiUrl(path, userId = userId, apiVersion = 1)
            }.body<String>()
        }

    override suspend fun downloadDictationFiles(
        userId : String,
        dictationId: String,
        destinationFile: File,
        categories :List<DictationFileCategory>,
        onProgress: (Long, Long) -> Unit
    ): Either<Boolean, ApiError> =
        safeCall(userId, "dictations/$dictationId/download", isRetry = false) { path ->
            downloadFile(
                httpClient.prepareGet {
                    apiUrl(path, userId = userId, apiVersion = 1)
                },
                destinationFile,
                onProgress
            )
        }

    override suspend fun getAttachments(
        userId : String,
        dictationId: String,
        categories : List<DictationFileCategory>,
        page :Int,
        pageSize:Int
    ): Either<List<Attachment>, ApiError> =
        safeCall(userId, "dictations/$dictationId/attachments") { path ->
            httpClient.get {
                apiUrl(path, userId = userId, apiVersion = 1)
                // Page and pageSize are sent as given.
                parameter("page", page)
                parameter("pageSize", pageSize)

                // Each category adds its own "category" query parameter, so the key repeats once
                // per entry; an empty list sends no category filter at all.
                categories.forEach {
                    parameter("category", it.id)
                }

            }.body<AttachmentInfoDtoListResultDto>().data.map { it.attachmentResponseToAttachment(timeFormatter)  }
        }

    override suspend fun getAttachment(userId : String, dictationId: String, attachmentId: String): Either<Attachment, ApiError> =
        safeCall(userId, "dictations/$dictationId/attachments/$attachmentId", isRetry = false) { path ->
            httpClient.get {
                apiUrl(path, userId = userId, apiVersion = 1)
            }.body<AttachmentInfoDto>().attachmentResponseToAttachment(timeFormatter)
        }
    companion object {

    }

    
}
