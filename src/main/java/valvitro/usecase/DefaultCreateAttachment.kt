/*
 * Registers a file as an attachment of a dictation. It checks category uniqueness, moves the file
 * into the dictation's files directory and encrypts it there. It then stores an Attachment record
 * built from the moved file and the current user. Problems along the way return FileSystemError or
 * UnexpectedError instead of throwing, and Success hands back the record paired with its file.
 */
package valvitro.usecase

import valvitro.usecase.CreateAttachment.Output
import torleza.entity.Attachment
import torleza.entity.AttachmentFile
import torleza.entity.DictationFileCategory
import torleza.repository.AttachmentRepository
import torleza.repository.DictationFilesRepository
import login.usecase.GetCurrentUser
import recorder.usecase.EncryptFile
import util.UuidFactory
import util.io.ContentTypeExtractor
import util.io.File
import util.log.Logger
import util.time.TimeProvider

class DefaultCreateAttachment(
    private val attachmentRepository: AttachmentRepository,
    private val uuidFactory: UuidFactory,
    private val timeProvider: TimeProvider,
    private val contentTypeExtractor: ContentTypeExtractor,
    private val getCurrentUser: GetCurrentUser,
    private val dictationFilesRepository: DictationFilesRepository,
    private val encryptFile: EncryptFile,
    private val logger: Logger
) : CreateAttachment {

    override suspend operator fun invoke(
        dictationId: String,
        file: File,
        category: DictationFileCategory
    ): Output {
        logger.i(
            "Creating attachment for dictation $dictationId, " +
                    "with file ${file.absolutePath} and category $category..."
        )

        // Only one attachment per dictation is allowed for these categories
        if (category in uniqueAttachmentCategories) {
            // This check runs before any file work, so a rejected duplicate leaves the source file
            // where it was.
            val currentAttachments = attachmentRepository.getAttachments(dictationId)
            // The value bound as error is the already existing attachment of the same category,
            // and that attachment is what gets logged.
            currentAttachments.firstOrNull { it.category == category }
                ?.let { error ->
                    logger.e("Cannot create an attachment of category $category when one already exists: $error")
                    return Output.UnexpectedError
                }
        }

        if (!file.exists) {
            logger.e("File ${file.absolutePath} does not exist!")
            return Output.FileSystemError
        }

        val targetFileDir = dictationFilesRepository.getDictationFilesDirectory(dictationId)
        val targetFile = targetFileDir.childFile(file.name)
        logger.i("Destination file is at ${targetFile.absolutePath}")
        // When the source already sits at the destination path, deleting and moving are skipped,
        // since deleting the target would remove the source itself.
        if (targetFile.absolutePath != file.absolutePath) {
            // An older file with the same name in the directory is replaced; if it cannot be
            // deleted, the move is not attempted.
            if (targetFile.exists && !targetFile.delete()) {
                logger.e("Destination file already exists and could not be deleted!")
                return Output.FileSystemError
            }
            if (!file.move(targetFile.absolutePath)) {
                logger.e("File could not be moved to destination!")
                return Output.FileSystemError
            }
        }
        // Encryption runs on the moved file before the record is built, so sizeBytes is read after
        // encryption.
        encryptFile(targetFile)

        val currentUser = getCurrentUser() ?: return Output.UnexpectedError
        // Creation and last-modified times both come from the time provider, and the uploaded
        // timestamp starts at 0. mimeType is derived from the destination path and is the field
        // the image and video limit checks test by prefix.
        val attachment = Attachment(
            id = uuidFactory.newUuid4(),
            dictationId = dictationId,
            name = targetFile.name,
            sizeBytes = targetFile.sizeBytes,
            originalFileHash = "",
            createdMillisecondsUtc = timeProvider.millisecondsUtc,
            uploadedMillisecondsUtc = 0,
            lastModifiedMillisecondsUtc = timeProvider.millisecondsUtc,
            mimeType = contentTypeExtractor.extract(targetFile.absolutePath).orEmpty(),
            categoryId = category.id,
            createdByUserId = currentUser.id,
            modifiedByUserId = currentUser.id
        )
        attachmentRepository.updateOrAddAttachment(attachment)
        logger.i("Attachment created: $attachment")
        return Output.Success(attachmentFile = AttachmentFile(attachment, targetFile))
    }

    private companion object {
        private val uniqueAttachmentCategories = setOf(
            DictationFileCategory.AUDIO,
            DictationFileCategory.METADATA,
            DictationFileCategory.TRANSCRIPTION
        )
    }
}
