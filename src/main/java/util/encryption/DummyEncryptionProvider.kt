/*
 * Implements EncryptionProvider as a pass-through: log lines come back unchanged, file encryption
 * reports success without touching the file, and every file is reported as encrypted. Decryption
 * returns non-in-memory files as given and copies in-memory ones into a newly created file.
 */
package util.encryption

import util.io.File
import util.io.InMemoryFile
import util.log.Logger

class DummyEncryptionProvider : EncryptionProvider {
    override val databaseEncryptionPassphrase: String
        get() = ""

    override fun setLogger(logger: Logger) {
        logger.i("logger set")
    }

    override fun encryptLogLine(message: String): String = message

    override fun decryptLogLine(message: String): String = message

    override fun setLogEncryptionEnabled(enabled: Boolean) {
    }

    override fun encryptFile(file: File): Boolean = true

    override fun decryptFile(file: File): File {
        return if (file !is InMemoryFile) file else
            InMemoryFile("/tmp").also {
                it.create()
                it.append(file.readBytes())
            }
    }

    override fun isFileEncrypted(file: File): Boolean = true
}
