package torleza.usecase

import torleza.entity.Attachment
import torleza.entity.AttachmentFile
import torleza.entity.Dictation
import torleza.entity.DictationFileCategory
import torleza.repository.AttachmentRepository
import torleza.repository.DictationFilesRepository
import torleza.repository.DictationRepository
import recorder.usecase.DecryptFile
import recorder.usecase.EncryptFile
import util.analytics.error.ErrorReporter
import util.io.Directory
import util.io.File
import util.log.Logger

/**
 * Renames the specified dictation's audio file on disk and its attachment inside the database
 * to the given [newName].
 * If the dictation's audio file doesn't exist on disk due to some error, then it returns
 * [RenameDictationAudioFile.Output.UnexpectedError].
 * If a problem occurs while renaming the audio file on disk, then it returns
 * [RenameDictationAudioFile.Output.FileSystemError].
 * If all goes well, and the dictation was renamed successfully, then it returns
 * [RenameDictationAudioFile.Output.Success] wrapping the resulting new [Dictation] and the renamed file.
 *
 * In the unlikely event that the dictation's transcription file exists, but its attachment
 * is missing from the database, that's not an error and the use case will proceed anyway.
 * However, if the transcription's attachment exists, yet the transcription file cannot be found,
 * then the use case will stop there and return [RenameDictationAudioFile.Output.UnexpectedError].
 */
class DefaultRenameDictationAudioFile(
    private val dictationFilesRepository: DictationFilesRepository,
    private val dictationRepository: DictationRepository,
    private val attachmentRepository: AttachmentRepository,
    private val encryptFile: EncryptFile,
    private val decryptFile: DecryptFile,
    private val logger: Logger,
    private val errorReporter: ErrorReporter,
): RenameDictationAudioFile {

    override suspend fun invoke(dictation: Dictation, newName: String): RenameDictationAudioFile.Output {
        logger.i("Renaming file ${dictation.audioFileName} to $newName...")
        val directory = dictationFilesRepository.getDictationFilesDirectory(dictation.id)
        if (!directory.exists) {
            logger.e("Dictation files directory doesn't exist for dictation ${dictation.id}!")
            errorReporter.report("DefaultRenameDictationAudioFile: Dictation files directory doesn't exist")
            return RenameDictationAudioFile.Output.UnexpectedError
        }
        val audioFile = dictationFilesRepository.getAudioFile(dictation)
        if (!audioFile.exists) {
            logger.e("Dictation audio file doesn't exist for dictation ${dictation.id}!")
            errorReporter.report("DefaultRenameDictationAudioFile: Dictation audio file doesn't exist")
            return RenameDictationAudioFile.Output.UnexpectedError
        }
        // Every attachment must be checked before any file is touched, so a missing record fails
        // the whole rename with nothing changed.
        val audioAttachment = attachmentRepository
            .getAttachments(dictation.id)
            .find { it.category == DictationFileCategory.AUDIO }
        if (audioAttachment == null) {
            logger.e("Could not find audio file attachment for dictation ${dictation.id}!")
            errorReporter.report("DefaultRenameDictationAudioFile: Could not find audio file attachment")
            return RenameDictationAudioFile.Output.UnexpectedError
        }
        val transcriptionAttachment = attachmentRepository
            .getAttachments(dictation.id)
            .find { it.category == DictationFileCategory.TRANSCRIPTION }
        // A transcription attachment without a file is an error below; a file without an
        // attachment is simply ignored.
        val transcriptionFile = transcriptionAttachment?.let {
            dictationFilesRepository.getAttachmentFile(transcriptionAttachment)
        }
        if (transcriptionFile != null && !transcriptionFile.exists) {
            logger.e("Could not find transcription file for dictation ${dictation.id} and attachment $transcriptionAttachment!")
            errorReporter.report("DefaultRenameDictationAudioFile: Could not find transcription file for dictation and attachment!")
            return RenameDictationAudioFile.Output.UnexpectedError
        }
        // All files and attachments must exist, proceed to rename the audio file
        val newDictation = dictation.copy(audioFileName = newName)
        val newAudioFile = directory.childFile(newDictation.audioFileName)
        // The stored file is encrypted, so it is decrypted first and the plaintext copy is what
        // gets moved to the new name; a null result aborts before anything on disk or in the
        // database has changed.
        val rawAudioFile = decryptFile(audioFile) ?: return RenameDictationAudioFile.Output.UnexpectedError
        if (!rawAudioFile.move(newAudioFile.absolutePath)) {
            logger.e("Could not rename audio file at ${rawAudioFile.absolutePath}!")
            errorReporter.report("DefaultRenameDictationAudioFile: Could not rename audio file!")
            return RenameDictationAudioFile.Output.FileSystemError
        }
        // The old encrypted file is removed only after the move succeeds, so a failed move leaves
        // the original audio in place.
        audioFile.delete()
        // Re-encrypts the moved plaintext at its new path, so the stored audio is encrypted again
        // under the new name.
        encryptFile(newAudioFile)

        // Update audio attachment and dictation in database
        val newAudioAttachment = audioAttachment.copy(name = newDictation.audioFileName)
        // The database is updated only after the audio file is renamed on disk, so a file system
        // failure above leaves the stored dictation and attachment pointing at the old name.
        dictationRepository.updateOrAddDictation(newDictation)
        attachmentRepository.updateOrAddAttachment(newAudioAttachment)

        // Rename transcription file and update DB
        val newTranscriptionAttachment = transcriptionAttachment?.copy(
            name = transcriptionAttachment.name.replace(dictation.audioFileName, newDictation.audioFileName),
        )
        if (transcriptionFile != null && newTranscriptionAttachment != null) {
            val newTranscriptionFile = directory.childFile(newTranscriptionAttachment.name)
            // A failure from here on returns an error even though the audio rename and its
            // database rows are already committed, leaving the transcription under its old name.
            val rawTranscriptionFile = decryptFile(transcriptionFile) ?: return RenameDictationAudioFile.Output.UnexpectedError
            if (!rawTranscriptionFile.move(newTranscriptionFile.absolutePath)) {
                logger.e("Could not rename transcription file at ${rawTranscriptionFile.absolutePath}!")
                errorReporter.report("DefaultRenameDictationAudioFile: Could not rename transcription file!")
                return RenameDictationAudioFile.Output.FileSystemError
            }
            // The transcription attachment row is written only after its file has moved, keeping
            // the database in step with the disk.
            attachmentRepository.updateOrAddAttachment(newTranscriptionAttachment)
            transcriptionFile.delete()
            encryptFile(newTranscriptionFile)
        }

        val newAudioAttachmentFile = AttachmentFile(newAudioAttachment, newAudioFile)
        val newTranscriptionAttachmentFile = newTranscriptionAttachment?.let {
            // Built from the renamed attachment even when no transcription file was resolved,
            // pointing at the expected new path.
            AttachmentFile(it, directory.childFile(it.name))
        }

        return RenameDictationAudioFile.Output.Success(
            newDictation, newAudioAttachmentFile, newTranscriptionAttachmentFile,
        )
    }
}
