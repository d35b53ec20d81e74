/*
 * Decrypts each attachment's file in input order through decryptFile and pairs the original
 * attachment with its decrypted file in a new AttachmentFile, so the returned list can be shorter
 * than the input.
 */
package torleza.usecase

import torleza.entity.AttachmentFile
import recorder.usecase.DecryptFile
import util.log.Logger

class DefaultDecryptAttachments(private val decryptFile: DecryptFile, private val logger: Logger) :
    DecryptAttachments {
    override suspend operator fun invoke(attachments: List<AttachmentFile>): List<AttachmentFile> {
        logger.i("Attachments are started decrypting")

        val result = mutableListOf<AttachmentFile>()

        // Attachments that could not be decrypted are skipped
        for (attachment in attachments) {
            val decryptedFile = decryptFile(attachment.file)
            // Entries that do decrypt keep their relative input order.
            decryptedFile?.let { result.add(AttachmentFile(attachment.attachment, it)) }
        }

        logger.i("Attachments are finished decrypting")

        return result
    }
}
