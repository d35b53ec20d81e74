/*
 * Discards the working copy derived from an original dictation by deleting its files directory,
 * then its attachment records, then the dictation record. Having no working copy counts as
 * success. If the directory cannot be deleted, whether delete returns false or throws, the method
 * returns before touching the repositories, so the records survive for a later attempt.
 */
package torleza.usecase

import torleza.entity.Dictation
import torleza.repository.AttachmentRepository
import torleza.repository.DictationFilesRepository
import torleza.repository.DictationRepository
import util.log.Logger

class DefaultDiscardDictationWorkingCopy(
    private val getWorkingCopyFromOriginalDictation: GetWorkingCopyFromOriginalDictation,
    private val dictationRepository: DictationRepository,
    private val attachmentRepository: AttachmentRepository,
    private val dictationFilesRepository: DictationFilesRepository,
    private val logger: Logger
) : DiscardDictationWorkingCopy {

    override suspend fun invoke(originalDictationId: String): DiscardDictationWorkingCopy.Output {
        logger.i("Discarding working copy of dictation $originalDictationId...")

        // A missing working copy is not an error, since there is nothing to discard.
        val workingCopy: Dictation = getWorkingCopyFromOriginalDictation(originalDictationId) ?: return DiscardDictationWorkingCopy.Output.Success

        try {
            dictationFilesRepository.getDictationFilesDirectory(workingCopy.id).let { dictationDir ->
                if (dictationDir.exists) {
                    val success = dictationDir.delete()
                    if (!success) {
                        logger.e("Could not delete files of working copy ${workingCopy.id} which is based on original dictation $originalDictationId")
                        return DiscardDictationWorkingCopy.Output.FileSystemError
                    }
                }
            }
        } catch (ex: Throwable) {
            logger.e("Could not delete files of working copy ${workingCopy.id} which is based on original dictation $originalDictationId", ex.message)
            return DiscardDictationWorkingCopy.Output.FileSystemError
        }

        // Attachments are removed one at a time by id, and the dictation record is removed only
        // after them.
        attachmentRepository.getAttachments(workingCopy.id).forEach { attachment ->
            attachmentRepository.removeAttachment(attachment.id)
        }

        dictationRepository.removeDictation(workingCopy.id)

        return DiscardDictationWorkingCopy.Output.Success
    }
}
