package torleza.dictationapi.speechlive

import torleza.dictationapi.DictationApi
import torleza.dictationapi.SlotStatus
import torleza.dictationapi.speechlive.dto.SlotStatusDto
import torleza.dictationapi.speechlive.dto.UpdateSlotStatusDto
import torleza.entity.AttachmentSlot
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.HttpHeaders
import util.Either
import util.Failure
import util.UuidFactory
import util.io.Base64Encoder
import util.io.ContentTypeExtractor
import util.io.File
import util.log.Logger
import util.network.ApiError
import util.time.TimeProvider

// Attachments are uploaded in blocks of at most this many bytes
private const val MAX_BLOCK_SIZE = 10 * 1024 * 1024

internal class SpeechLiveDictationApi (
		private val httpClient: HttpClient,
		private val logger: Logger,
		private val timeProvider: TimeProvider,
		private val contentTypeExtractor: ContentTypeExtractor,
		private val base64Encoder: Base64Encoder,
		private val uuidFactory: UuidFactory
) : DictationApi {

	override suspend fun uploadAttachmentToSlot(slot: AttachmentSlot, attachmentFile: File): Either<Unit, ApiError> {
		val startTime = timeProvider.millisecondsUtc
		val readStream = attachmentFile.toInputStream()
		val ids = mutableListOf<String>()
		var readCount: Long
		val mimeType = contentTypeExtractor.extract(attachmentFile.absolutePath)
		logger.i("HttpResponse received in ${timeProvider.millisecondsUtc - startTime}ms")

		var totalBytesRead = 0L

		while (true) {
			// A new buffer per block, because the full buffer is sent as is, not copied, when a
			// read fills it.
			val buff = ByteArray(MAX_BLOCK_SIZE)
			readCount = readStream.read(buff)
			// A read of zero or end of stream (-1) ends the loop; an empty file uploads no blocks
			// and commits an empty list.
			if (readCount <= 0L) break

			// Send only the bytes actually read when the block is not full
			val blockData = if (readCount < buff.size) buff.copyOf(readCount.toInt()) else buff

			// Each block gets a fresh Base64 id from a random UUID, so every id has the same
			// encoded length, as block-list ids must within one blob.
			val id = base64Encoder.encode(uuidFactory.newUuid4(), false)
			ids.add(id)
			totalBytesRead += readCount

			// A block whose upload fails ends the whole upload; the stream is not closed on this
			// path and the block list is never committed.
			val uploadBlockResponse: Either<Unit, ApiError> = safeCall("", "blob") {
				httpClient.put(slot.uri) {
					setBody(blockData)
					header(HttpHeaders.ContentType, mimeType)
					parameter("comp", "block")
					parameter("blockid", id)
				}
			}
			if (uploadBlockResponse is Failure) {
				logger.w("Failed to upload attachment block with Id: ${id}")
				logger.i("Uploaded $totalBytesRead bytes in ${timeProvider.millisecondsUtc - startTime}ms")
				return Failure(uploadBlockResponse.error)
			}
		}
		logger.i("Uploaded $totalBytesRead bytes in ${timeProvider.millisecondsUtc - startTime}ms")
		logger.i("Successfully uploaded all attachment blocks.")
		readStream.close()
		// The commit lists ids in read order, so the stored blob joins blocks in file order; any
		// block uploaded but left off this list is not part of the blob.
		return safeCall("", "blob") {
			httpClient.put(slot.uri) {
				setBody(getXMLBlockList(ids))
				parameter("comp", "blocklist")
			}
		}
	}

	/**
	 * The status is sent as its decimal string form, e.g. 3 becomes "3".
	 */
	override suspend fun updateAttachmentSlotStatus(
	        userId: String,
	        dictationId: String,
	        slotId: String,
	        slotStatus: Int
	): Either<Unit, ApiError> {

		return safeCall(userId, "dictations/${dictationId}/Attachments/uploadSlots/${slotId}") {
			httpClient.put {
				apiUrl(it, userId, 2)
				json()
				setBody(UpdateSlotStatusDto(slotStatus.toString()))
			}
		}
	}

	override suspend fun getAttachmentSlotStatus(
			userId: String,
			dictationId: String,
			slotId: String
	): Either<SlotStatus, ApiError> {

		return safeCall(userId, "dictations/${dictationId}/Attachments/uploadSlots/${slotId}") {
			val statusDto = httpClient.get {
				apiUrl(it, userId, 2)
				json()
			}.body<SlotStatusDto>()
			// The slot state from the response is mapped through SlotStatus.fromId.
			SlotStatus.fromId(statusDto.slotState)
		}
	}
}
