/*
 * Removes an attachment by deleting its repository record first and then its file from the
 * dictation files storage.
 */
package valvitro.usecase

import valvitro.usecase.DeleteAttachment.Output
import torleza.entity.Attachment
import torleza.repository.AttachmentRepository
import torleza.repository.DictationFilesRepository
import util.log.Logger

class DefaultDeleteAttachment(
    private val attachmentRepository: AttachmentRepository,
    private val dictationFilesRepository: DictationFilesRepository,
    private val logger: Logger
) : DeleteAttachment {

    override suspend operator fun invoke(attachment: Attachment): Output {
        attachmentRepository.removeAttachment(attachment.id)
        val attachmentFile = dictationFilesRepository.getAttachmentFile(attachment)
        // The record is already gone at this point, so a failed file deletion reports
        // FileSystemError without restoring it; a file that no longer exists counts as success.
        return if (attachmentFile.exists && !attachmentFile.delete()) {
            logger.e("Failed to delete attachment file ${attachmentFile.absolutePath}")
            Output.FileSystemError
        } else {
            Output.Success
        }
    }
}
