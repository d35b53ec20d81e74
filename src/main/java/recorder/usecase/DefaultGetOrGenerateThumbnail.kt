/*
 * Returns a decrypted thumbnail for an image or video attachment. It reuses a thumbnail already
 * stored in the dictation's files directory, or makes one from the decrypted source file. A new
 * thumbnail goes through encryptFile before it is decrypted again for the caller, so the stored
 * copy is what the exists branch decrypts on later calls. Any other MIME type, a failed decryption
 * or a failed thumbnail gives null.
 */
package recorder.usecase

import torleza.entity.Attachment
import torleza.repository.DictationFilesRepository
import util.io.File
import util.io.ThumbnailMaker
import util.log.Logger

internal class DefaultGetOrGenerateThumbnail(
    private val thumbnailMaker: ThumbnailMaker,
    private val dictationFilesRepository: DictationFilesRepository,
    private val decryptFile: DecryptFile,
    private val encryptFile: EncryptFile,
    private val logger: Logger
) : GetOrGenerateThumbnail {

    override suspend fun invoke(attachment: Attachment, file: File): File? {
        logger.i("Called for $attachment with path ${file.absolutePath}")

        // Only the prefixes are checked, so any image/ or video/ subtype goes on, and the when
        // below relies on the same two prefixes.
        if (!attachment.mimeType.startsWith("image/") && !attachment.mimeType.startsWith("video/")) {
            return null
        }

        logger.i("Generating for $attachment with path ${file.absolutePath}")

        val directory = dictationFilesRepository.getDictationFilesDirectory(attachment.dictationId)

        val thumbnailFile = directory.childFile(thumbnailFileName(attachment))

        return if (thumbnailFile.exists) {
            logger.i("Thumbnail already exists at path ${thumbnailFile.absolutePath}")

            decryptFile(thumbnailFile)
        } else {
            logger.i("Thumbnail doesn't exist at path ${thumbnailFile.absolutePath}. it will be generated")

            // If the source can't be decrypted, let is skipped and null is returned.
            decryptFile(file)?.let { decryptedFile ->
                val thumbnailFileCreated = when {
                    attachment.mimeType.startsWith("image/") -> {
                        thumbnailMaker.makeImageThumbnail(decryptedFile, thumbnailFile)
                    }
                    attachment.mimeType.startsWith("video/") -> {
                        thumbnailMaker.makeVideoThumbnail(decryptedFile, thumbnailFile)
                    }
                    else -> null
                }

                if (thumbnailFileCreated != null) {
                    encryptFile(thumbnailFileCreated)

                    logger.i("Thumbnail successfully generated")

                    decryptFile(thumbnailFileCreated)
                } else {
                    logger.i("An error occurred while generating thumbnail")

                    null
                }
            }
        }
    }

    companion object {
        fun thumbnailFileName(attachment: Attachment): String {
            // Drops only the last extension: "a.b.png" gives "thumbnail_a.b.jpg", and a name with
            // no dot gives "thumbnail_.jpg".
            return "thumbnail_" + attachment.name.split(".").dropLast(1).joinToString(".") + ".jpg"
        }
    }
}
