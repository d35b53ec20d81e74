/*
 * Writes given text into a dictation's RTF transcript attachment, either appending or replacing
 * it, then records the change. The transcript is looked up among the dictation's attachments by
 * category and name. If it is missing, a file and attachment are created; otherwise the stored
 * file is decrypted into a working copy. The edited working copy replaces the stored file, which
 * is then encrypted again before the dictation and attachment are saved and returned together.
 */
package recorder.usecase

import torleza.entity.Attachment
import torleza.entity.AttachmentFile
import torleza.entity.Dictation
import torleza.entity.DictationFileCategory
import torleza.repository.AttachmentRepository
import torleza.repository.DictationFilesRepository
import torleza.repository.DictationRepository

import valvitro.usecase.CreateAttachment

import login.usecase.GetCurrentUser

import util.io.Directory
import util.io.File
import util.log.Logger
import util.time.TimeProvider

internal class DefaultWriteDictationTranscript(
    private val dictationFilesRepository: DictationFilesRepository,
    private val dictationRepository: DictationRepository,
    private val attachmentRepository: AttachmentRepository,
    private val createAttachment: CreateAttachment,
    private val getCurrentUser: GetCurrentUser,
    private val encryptFile: EncryptFile,
    private val decryptFile: DecryptFile,
    private val timeProvider: TimeProvider,
    private val tmpDirectory: Directory,
    private val logger: Logger,
) : WriteDictationTranscript {

    override suspend operator fun invoke(
        dictation: Dictation,
        text: String,
        append: Boolean,
    ): WriteDictationTranscript.Output {
        logger.i("Attempting to ${if (append) "append" else "overwrite"} text in transcript of dictation ${dictation.id}.")
        // Without a signed-in user there is no id to stamp as modifier, so the call fails before
        // any file is touched.
        val currentUser = getCurrentUser() ?: return WriteDictationTranscript.Output.UnexpectedError
        // The name is the audio file name plus the extension, e.g. "memo.wav" gives
        // "memo.wav.rtf"; an attachment under any other name is not matched, so a new one is
        // created.
        val fixedName = dictation.audioFileName + "." + RTF_EXTENSION

        val attachments = attachmentRepository.getAttachments(dictation.id)
        var rtfAttachment =
            attachments.find { it.category == DictationFileCategory.TRANSCRIPTION && it.name == fixedName }

        val attachmentFileSystemFile: File
        val tmpFile: File

        // New transcript: the directory and the target file must exist before the attachment is
        // registered, because createAttachment receives that file.
        if (rtfAttachment == null) {
            logger.i("Transcript attachment does not yet exist, a new one will be created.")

            val dictationFilesDirectory =
                dictationFilesRepository.getDictationFilesDirectory(dictation.id)
            if (!dictationFilesDirectory.exists) {
                if (!dictationFilesDirectory.create()) {
                    logger.e("Dictation files directory does not exist and cannot be created: ${dictationFilesDirectory.absolutePath}")
                    return WriteDictationTranscript.Output.FileSystemError
                }
            }

            attachmentFileSystemFile = dictationFilesDirectory.childFile(fixedName)

            if (!attachmentFileSystemFile.exists) {
                // Create empty file
                logger.i("Creating attachment file ${attachmentFileSystemFile.absolutePath}")
                if (!attachmentFileSystemFile.create()) {
                    logger.e("Attachment file could not be created!")
                    return WriteDictationTranscript.Output.FileSystemError
                }
            }

            // For a new transcript, the text goes into this file in the temporary directory rather
            // than straight into the attachment file.
            tmpFile = tmpDirectory.childFile(attachmentFileSystemFile.name)

            if (!tmpFile.create()) {
                logger.i("Error while creating a temp file")
                return WriteDictationTranscript.Output.FileSystemError
            }

            // Only a successful creation supplies the attachment record; each failure kind maps to
            // the matching output of this use case.
            when (val createAttachmentOutput =
                createAttachment(dictation.id, attachmentFileSystemFile, DictationFileCategory.TRANSCRIPTION)) {
                is CreateAttachment.Output.Success -> rtfAttachment =
                    createAttachmentOutput.attachmentFile.attachment
                CreateAttachment.Output.FileSystemError -> return WriteDictationTranscript.Output.FileSystemError
                CreateAttachment.Output.UnexpectedError -> return WriteDictationTranscript.Output.UnexpectedError
            }

        } else {
            logger.i("A transcript attachment already exists: $rtfAttachment")
            attachmentFileSystemFile = dictationFilesRepository.getAttachmentFile(rtfAttachment)
            // Existing transcript: the stored file is decrypted into a separate file, which
            // becomes the working copy; a null result aborts with UnexpectedError.
            val decryptedFile = decryptFile(attachmentFileSystemFile)
            if (decryptedFile == null) {
                logger.e("Failed to decrypt transcript file!")
                return WriteDictationTranscript.Output.UnexpectedError
            }

            tmpFile = decryptedFile
            if (!attachmentFileSystemFile.exists) {
                logger.e("The file for the transcript attachment does not exist!")
                return WriteDictationTranscript.Output.UnexpectedError
            }
        }

        // The edit is applied to the plain working copy, not to the stored file directly.
        if (append) {
            if (!tmpFile.append(text)) {
                logger.e("Failed to append text in transcript file!")
                return WriteDictationTranscript.Output.FileSystemError
            }
        } else {
            if (!tmpFile.overwrite(text)) {
                logger.e("Failed to overwrite text in transcript file!")
                return WriteDictationTranscript.Output.FileSystemError
            }
        }

        // The stored file receives all of the edited plain bytes and is encrypted in place only
        // afterwards; a failed write returns before the working copy is deleted.
        if (!attachmentFileSystemFile.overwrite(tmpFile.readBytes())) {
            logger.e("Failed to overwrite decrypted file to original!")
            return WriteDictationTranscript.Output.FileSystemError
        }

        tmpFile.delete()
        encryptFile(attachmentFileSystemFile)

        // The attachment is stamped with the current user as last modifier and the time from
        // timeProvider.
        val attachment = rtfAttachment.copy(
            modifiedByUserId = currentUser.id,
            lastModifiedMillisecondsUtc = timeProvider.millisecondsUtc,
        )

        // hasTranscription is set on every success, whether the transcript is new or already
        // existed.
        val updatedDictation = dictation.copy(
            lastModifiedMillisecondsUtc = timeProvider.millisecondsUtc,
            hasTranscription = true,
        )

        // The dictation is saved before the attachment; Success pairs the saved attachment with
        // its file on disk.
        dictationRepository.updateOrAddDictation(updatedDictation)
        attachmentRepository.updateOrAddAttachment(attachment)
        logger.i("Successfully wrote text to dictation transcript.")
        return WriteDictationTranscript.Output.Success(
            dictation = updatedDictation,
            file = AttachmentFile(attachment, attachmentFileSystemFile),
        )
    }

    private companion object {
        const val RTF_EXTENSION = "rtf"
    }
}
