package util.encryption

import util.io.File
import util.log.Logger

/**
 * Hooks for encrypting log lines, files and the database; implementations choose in-place or
 * temporary output.
 */
interface EncryptionProvider {
    val databaseEncryptionPassphrase: String
    fun setLogger(logger: Logger)
    fun encryptLogLine(message: String): String
    fun decryptLogLine(message: String): String
    fun setLogEncryptionEnabled(enabled: Boolean)
    /**
     * Encrypts the file at [file]'s path. Preferably encrypts in place.
     * @return true if encryption successful, false otherwise
     */
    fun encryptFile(file: File): Boolean

    /**
     * Decrypts [file], possibly into a temp location, and returns the decrypted file.
     */
    fun decryptFile(file: File): File?

    /**
     * Reports whether [file] is held in encrypted form by this provider.
     */
    fun isFileEncrypted(file: File): Boolean
}
