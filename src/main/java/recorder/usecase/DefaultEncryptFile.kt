package recorder.usecase

import util.encryption.EncryptionProvider
import util.io.File
import util.log.Logger

class DefaultEncryptFile(
    private val encryptionProvider: EncryptionProvider,
    private val isEncryptionEnabled: Boolean,
    private val logger: Logger
) : EncryptFile {

    override operator fun invoke(file: File) {
        logger.i("Encrypt file named ${file.name}")
        // if the file is already encrypted, we skip encrypting it again
        if (isEncryptionEnabled && !encryptionProvider.isFileEncrypted(file)) {
            encryptionProvider.encryptFile(file)
        }
    }
}
