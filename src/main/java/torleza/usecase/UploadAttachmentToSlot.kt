/*
 * Uploads an attachment in three steps: requests a slot from the dictation API, uploads the file
 * to that slot on the I/O dispatcher, then marks the slot completed; any failed step returns
 * false.
 */
package torleza.usecase

import torleza.dictationapi.DictationApi
import torleza.dictationapi.SettableSlotStatus
import kotlinx.coroutines.withContext
import util.Failure
import util.ioDispatcher
import util.io.File
import util.log.Logger

class UploadAttachmentToSlot(
    private val dictationApi: DictationApi,
    private val logger: Logger
) : UploadAttachment {

    override suspend operator fun invoke(
        userId: String,
        dictationId: String,
        attachmentFile: File
    ): Boolean {

        val attachmentSlot = dictationApi.createAttachmentSlot(
            userId,
            dictationId,
            attachmentFile
        ).getOrNull() ?: let {
            logger.e("Attachment slot is null")
            return false
        }

        val uploadResponse = withContext(ioDispatcher) {
            dictationApi.uploadAttachmentToSlot(attachmentSlot, attachmentFile)
        }

        if (uploadResponse is Failure) {
            return false
        }

        // This step is reached only after the upload call did not return Failure.
        val slotUpdateResponse = dictationApi.updateAttachmentSlotStatus(
            userId, dictationId,
            attachmentSlot.slotId,
            SettableSlotStatus.COMPLETED.value
        )

        return (slotUpdateResponse !is Failure)
    }
}
