/*
 * Makes an editable working copy of a dictation. The copy gets a new id and a link back to the
 * original. The original's files directory is copied first, and only after that succeeds is the
 * copied dictation stored. Each attachment is then cloned and pointed at the copy. A file copy
 * failure, whether reported or thrown, returns FileSystemError before anything is saved.
 */
package torleza.usecase

import torleza.usecase.CreateDictationWorkingCopy.Output
import torleza.entity.Dictation
import torleza.entity.DictationFileCategory
import torleza.repository.AttachmentRepository
import torleza.repository.DictationFilesRepository
import torleza.repository.DictationRepository
import util.UuidFactory
import util.log.Logger

class DefaultCreateDictationWorkingCopy(
    private val uuidFactory: UuidFactory,
    private val dictationRepository: DictationRepository,
    private val attachmentRepository: AttachmentRepository,
    private val dictationFilesRepository: DictationFilesRepository,
    private val logger: Logger,
) : CreateDictationWorkingCopy {
    override suspend fun invoke(originalDictation: Dictation): CreateDictationWorkingCopy.Output {
        logger.i("Creating working copy for dictation: $originalDictation")

        // The copy keeps every field of the original but gets a fresh id and points back to the
        // original through originalId.
        val dictation = originalDictation.copy(
            id = uuidFactory.newUuid4(),
            originalId = originalDictation.id,
        )

        // Copy dictation files:

        try {
            // Both directories are looked up by dictation id, so the copy's directory path depends
            // on the new id generated above.
            val directory = dictationFilesRepository.getDictationFilesDirectory(originalDictation.id)
            val copyDirectory = dictationFilesRepository.getDictationFilesDirectory(dictation.id)

            // copy reports failure by returning false; a thrown error is caught below, and both
            // map to FileSystemError.
            if (!directory.copy(copyDirectory.absolutePath)) {
                logger.e("Failed to copy original files of dictation ${originalDictation.id}!")

                return Output.FileSystemError
            }
        } catch (e: Throwable) {
            logger.e("Failed to copy original files of dictation ${originalDictation.id}!", e.message)

            return Output.FileSystemError
        }

        // Create working copy dictation:

        dictationRepository.updateOrAddDictation(dictation)

        // Create working copy attachments:

        val attachments = attachmentRepository.getAttachments(originalDictation.id)

        logger.i("Found original attachments: $attachments")

        // Missing audio is only warned about and the copy still succeeds; an empty attachment list
        // also triggers this warning and copies nothing.
        if (attachments.none { it.category == DictationFileCategory.AUDIO }) {
            logger.w("Could not find audio file attachment for original dictation!")
        }

        for (attachment in attachments) {
            // Each clone gets its own new id, belongs to the copied dictation and keeps the source
            // attachment's id as originalId, the same way the dictation links to its original.
            val dictationAttachment = attachment.copy(
                id = uuidFactory.newUuid4(),
                dictationId = dictation.id,
                originalId = attachment.id,
            )

            attachmentRepository.updateOrAddAttachment(dictationAttachment)
        }

        return Output.Success(dictation)
    }
}
