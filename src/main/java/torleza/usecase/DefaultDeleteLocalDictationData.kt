/*
 * Removes the local data of one dictation in a fixed order: first its working copy, then its
 * attachment records, then its dictation record, and finally its files directory. The first file
 * system failure stops the sequence, so a failed directory delete leaves the records already
 * removed.
 */
package torleza.usecase

import torleza.repository.AttachmentRepository
import torleza.repository.DictationFilesRepository
import torleza.repository.DictationRepository
import util.log.Logger

class DefaultDeleteLocalDictationData(
    private val discardDictationWorkingCopy: DiscardDictationWorkingCopy,
    private val dictationRepository: DictationRepository,
    private val attachmentRepository: AttachmentRepository,
    private val dictationFilesRepository: DictationFilesRepository,
    private val logger: Logger
) : DeleteLocalDictationData {
    override suspend operator fun invoke(dictationId: String): DeleteLocalDictationData.Output {
        logger.i("Deleting local dictation data for dictation $dictationId...")

        // Only FileSystemError aborts here, before anything else is removed, while every other
        // outcome of discarding the working copy lets deletion go on.
        val discardDictationWorkingCopyResult = discardDictationWorkingCopy(dictationId)
        when (discardDictationWorkingCopyResult) {
            is DiscardDictationWorkingCopy.Output.FileSystemError -> {
                return DeleteLocalDictationData.Output.FileSystemError
            }
            else -> {}
        }

        val attachments = attachmentRepository.getAttachments(dictationId)

        for (attachment in attachments) {
            attachmentRepository.removeAttachment(attachment.id)
        }

        dictationRepository.removeDictation(dictationId)

        val dictationDirectory = dictationFilesRepository.getDictationFilesDirectory(dictationId)

        // A missing directory counts as success, but delete returning false on an existing one is
        // reported as FileSystemError.
        if (dictationDirectory.exists && !dictationDirectory.delete()) {
            logger.e("Could not delete dictation files!")
            return DeleteLocalDictationData.Output.FileSystemError
        }

        logger.i("Successfully deleted local data for this dictation.")

        return DeleteLocalDictationData.Output.Success
    }
}
