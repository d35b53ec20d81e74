/*
 * Decrypts a dictation's stored files into a temporary directory so they can be shared. Audio and
 * transcription files are decrypted and moved straight into that directory. Files of the
 * ATTACHMENT category are first collected, then decrypted into an "attachments" subdirectory,
 * which is archived into a single file and then deleted. The result lists the direct files, plus
 * the archive when one is produced. If the temp directory is missing and cannot be created, the
 * result is an empty list.
 */
package recorder.usecase

import torleza.entity.Attachment
import torleza.entity.Dictation
import torleza.entity.DictationFileCategory
import torleza.repository.AttachmentRepository
import torleza.repository.DictationFilesRepository
import util.io.Directory
import util.io.File
import util.io.FileArchiver
import util.log.Logger

class PrepareDictationFilesForSharing(
    private val tempDirectory: Directory,
    private val decryptFile: DecryptFile,
    private val dictationFilesRepository: DictationFilesRepository,
    private val fileArchiver: FileArchiver,
    private val attachmentRepository: AttachmentRepository,
    private val logger: Logger,
): PrepareDictationForSharing {

    override suspend fun invoke(workingCopy: Dictation): List<File> {
        if (!tempDirectory.exists && !tempDirectory.create()) return emptyList()
        val files = mutableListOf<File>()

        val attachmentsToArchive = mutableListOf<Attachment>()
        // Only the first attachment with a given name is kept, because names become target file
        // paths. For example, two entries named "a.wav" would otherwise both be moved to the same
        // sharing path.
        attachmentRepository.getAttachments(workingCopy.id).distinctBy { it.name }.forEach { attachment ->
            when (attachment.category) {
                DictationFileCategory.AUDIO, DictationFileCategory.TRANSCRIPTION -> {
                    val sharingFile = tempDirectory.childFile(attachment.name)
                    val originalFile = dictationFilesRepository.getAttachmentFile(attachment)
                    // When decryption yields nothing, no file is moved, but the target path is
                    // still added to the result on the next line.
                    decryptFile(originalFile)?.move(sharingFile.absolutePath)
                    files.add(sharingFile)
                    logger.i("Found dictation file of category ${attachment.category.name}:${attachment.name}")
                }
                DictationFileCategory.ATTACHMENT -> {
                    attachmentsToArchive.add(attachment)
                    logger.i("Found dictation file of category ${attachment.category.name}:${attachment.name}")
                }
                else -> logger.i("Unhandled category: ${attachment.category}")
            }
        }

        // The subdirectory is only created when there is something to archive. If it cannot be
        // created (null), the attachments are skipped and the other files are still returned.
        val attachmentsDirectory = if (attachmentsToArchive.isEmpty()) null else createAttachmentsDirectory()
        if (attachmentsDirectory != null) {
            attachmentsToArchive.forEach {
                val sharingFile = attachmentsDirectory.childFile(it.name)
                val originalFile = dictationFilesRepository.getAttachmentFile(it)
                decryptFile(originalFile)?.move(sharingFile.absolutePath)
            }
            // An archive is only made when at least one decrypted file actually landed in the
            // directory. If every decryption returns null, no archive is made and nothing is
            // added.
            if (attachmentsDirectory.children.isNotEmpty()) {
                fileArchiver.archive(attachmentsDirectory.absolutePath, true)?.let { files.add(it) }
            }
            // The staging directory is removed whether or not archiving succeeded.
            attachmentsDirectory.delete()
        }

        logger.i("${files.size} files prepared for sharing.")
        files.forEach { logger.i("File path: ${it.absolutePath}") }
        return files
    }

    /**
     * Returns an empty staging directory, or null if it cannot be reset. Any leftover directory is
     * deleted first, so files from an earlier run are not packed into the new archive.
     */
    private fun createAttachmentsDirectory(): Directory? {
        val attachmentsDirectory = tempDirectory.childDirectory("attachments")
        if (attachmentsDirectory.exists && !attachmentsDirectory.delete()) {
            return null
        }
        if (!attachmentsDirectory.exists && !attachmentsDirectory.create()) {
            return null
        }
        return attachmentsDirectory
    }
}
