/*
 * Produces a decrypted file from a given file. Encrypted files go through the encryption provider,
 * and plain files are copied into the temp directory under the same name. A missing source, or a
 * stale temp copy that cannot be deleted, yields null.
 */
package recorder.usecase

import util.encryption.EncryptionProvider
import util.io.Directory
import util.io.File
import util.log.Logger

class DefaultDecryptFile(
    private val encryptionProvider: EncryptionProvider,
    private val logger: Logger,
    private val tmpDirectory: Directory
) : DecryptFile {

    override suspend operator fun invoke(file: File): File? {
        if (!file.exists) {
            logger.w("$file file: doesn't exist to decrypt")
            return null
        }
        logger.i("Decrypt file invoked with ${file.name}")
        return if (encryptionProvider.isFileEncrypted(file)) {
            encryptionProvider.decryptFile(file)
        } else {
            val tmpFile = tmpDirectory.childFile(name = file.name)
            // A leftover temp file from an earlier call is removed first so that the copy does not
            // collide with it.
            if (tmpFile.exists && !tmpFile.delete()) {
                logger.e("The temp file couldn't be deleted: ${tmpFile.absolutePath}")
                return null
            }
            file.copy(absolutePath = tmpFile.absolutePath)
            tmpFile
        }
    }
}
