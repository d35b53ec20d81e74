package torleza.dictationapi.speechlive

import torleza.dictationapi.DictationApi
import torleza.dictationapi.speechlive.dto.CreateAttachmentResponse
import torleza.dictationapi.speechlive.dto.GetAttachmentSlotDto
import torleza.dictationapi.speechlive.dto.UploadSlotsResponse
import torleza.entity.AttachmentSlot
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.utils.io.core.ByteReadPacket
import util.Either
import util.io.ContentTypeExtractor
import util.io.File
import util.network.ApiError

// Upload Dictation Api implementation for the SpeechLive service
class SpeechLiveDictationApi(
    private val httpClient: HttpClient,
    private val contentTypeExtractor: ContentTypeExtractor
): DictationApi {
    /**
     * Uploads the attachment file as a multipart form and returns the id from the response body,
     * wrapped by safeCall.
     */
    override suspend fun uploadAttachment(
        userId: String,
        dictationId: String,
        attachmentFile: File
    ): Either<String, ApiError> {

        return safeCall(
            userId,
            "dictations/$dictationId/attachments"
        ) { apiEndpoint ->
            httpClient.post {
                // The form holds two plain text fields followed by one file part, in the order
                // they are appended here.
                setBody(MultiPartFormDataContent(formData {
                    append("Name", "attachment")
                    append("FileName", attachmentFile.name)
                    // The whole file is read into memory with readBytes before it is sent, so
                    // memory use grows with the attachment size.
                    append(
                        "attachment",
                        ByteReadPacket(attachmentFile.readBytes()),
                        Headers.build {
                            append(HttpHeaders.ContentType, contentTypeExtractor.extract(attachmentFile.absolutePath))
                            append(HttpHeaders.ContentDisposition, "filename=${attachmentFile.name}")
                            // The declared length comes from sizeBytes, not from the bytes just
                            // read, so the two must agree or the part length will be wrong.
                            append(
                                HttpHeaders.ContentLength,
                                attachmentFile.sizeBytes.toString()
                            )
                        }
                    )
                }))

                // This passes version 1 to apiUrl, while createAttachmentSlot passes 2.
                apiUrl(apiEndpoint, userId, 1)
            }.body<CreateAttachmentResponse>().id
        }
    }

    /*
     * Requests an upload slot on the SpeechLive backend for the attachment, announced with size 0.
     * The response provides the slot id and a pre-built Uri to upload the file to.
     */
    override suspend fun createAttachmentSlot(
        userId: String,
        dictationId: String,
        attachmentFile: File
    ): Either<AttachmentSlot, ApiError> {
        // The path uses "Attachments" with a capital A, unlike the upload path above.
        return safeCall(userId, "dictations/$dictationId/Attachments/uploadSlots") { endpoint ->
            httpClient.post {
                apiUrl(endpoint, userId, 2)
                json()
                setBody(
                    GetAttachmentSlotDto(
                        name = attachmentFile.name,
                        contentType = contentTypeExtractor.extract(attachmentFile.absolutePath),
                        sizeBytes = 0
                    )
                )
            }.body<UploadSlotsResponse>().let { AttachmentSlot(it.uri, it.slotId) }
        }
    }
}
