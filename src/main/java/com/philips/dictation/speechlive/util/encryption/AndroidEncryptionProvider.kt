/*
 * Encrypts and decrypts log lines, whole files and a database passphrase for the app. Log lines
 * use an AES-GCM key stored Base64-encoded in SecureSettings, and each result is the Base64 of a
 * random 12-byte IV followed by ciphertext and tag, which decryptLogLine splits apart again. Files
 * are encrypted with androidx EncryptedFile into a same-named file in the temp directory, moved
 * over the original, then tagged with a trailing marker that FileEncryptionScheme.detect looks
 * for. Decryption strips that marker, decrypts into the temp directory and re-appends it. Caught
 * failures are logged and reported, then returned as empty strings, false or null.
 */
package com.philips.dictation.speechlive.util.encryption

import android.content.Context
import android.util.Base64
import androidx.security.crypto.EncryptedFile
import androidx.security.crypto.MasterKey
import com.philips.dictation.speechlive.util.KmpByteSequenceSearch
import com.philips.dictation.speechlive.util.clientlibinternals.SecureSettings
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.math.min
import timber.log.Timber
import util.analytics.error.ErrorReporter
import util.encryption.EncryptionProvider
import util.io.Directory
import util.io.JvmFile
import util.log.Logger

/**
 * Building an instance makes sure the database key exists in SecureSettings. The log key is
 * fetched or generated only on the first log encryption or decryption.
 */
class AndroidEncryptionProvider(
    private val errorReporter: ErrorReporter,
    private val secureSettings: SecureSettings,
    private val context: Context,
    tmpDir: Directory,
    private val masterKey: MasterKey
) : EncryptionProvider {

    /**
     * Starts true. When false, both log methods pass text through untouched, so lines must be
     * decrypted with the same setting that was active when they were written.
     */
    private var isLogEncryptionEnabled = true
    private var logger: Logger? = null
    private val secureRandom = SecureRandom()
    /**
     * Resolved once on first use. If loading or generating failed, the lazy value stays null for
     * the object's lifetime, so every later cipher init in the log methods throws and those
     * methods return empty strings.
     */
    private val logsKey: SecretKey? by lazy { getSecretKey(Companion.KEY_ALIAS_LOGS) }
    /**
     * One cipher is reused by every decryptLogLine call and re-initialised each time with the IV
     * taken from that message.
     */
    private val logDecryptionCipher: Cipher by lazy { Cipher.getInstance(Companion.AES_SECRET_KEY_ALGORITHM) }

    /**
     * tmpDir to store the decrypted files
     */
    private val tmpDirJvm: File

    /**
     * metadataBytes is the marker written after an encrypted file's ciphertext, 23 bytes for
     * AES256_GCM_HKDF_4KB. NONE has an empty marker and stands for plain files.
     */
    enum class FileEncryptionScheme(val metadataBytes: ByteArray) {
        NONE(ByteArray(0)),
        AES256_GCM_HKDF_4KB("ENC:AES256:GCM:HKDF:4KB".toByteArray());

        fun appendMetadata(file: File): Boolean {
            return appendMetadata(file, this)
        }

        fun removeMetadata(file: File): Boolean {
            return removeMetadata(file, this)
        }

        companion object {
            /**
             * Reads at most the last 512 bytes and returns the first non-NONE scheme whose marker
             * occurs anywhere in them. A 100-byte file is read whole from offset 0, and a
             * 10,000-byte file is read from offset 9,488.
             */
            fun detect(file: File): FileEncryptionScheme {
                // Encryption metadata is appended to the end of the file, so only the last n bytes are searched.
                val n = 512

                val size = min(n.toLong(), file.length()).toInt()
                val buffer = ByteArray(size)

                RandomAccessFile(file, "r").use { randomAccessFile ->
                    val offset = file.length() - size
                    randomAccessFile.seek(offset)

                    randomAccessFile.read(buffer)
                }

                // NONE is excluded from the search so it is only ever the fallback result.
                return FileEncryptionScheme.values()
                    .filter { it != NONE }
                    .firstOrNull {
                        KmpByteSequenceSearch.indexOf(buffer, it.metadataBytes) != -1
                    } ?: NONE
            }

            /**
             * Truncates the file by the marker length, which assumes the marker is the file's last
             * bytes; for AES256_GCM_HKDF_4KB that cuts 23 bytes. Files shorter than the marker are
             * left alone and reported as success.
             */
            fun removeMetadata(file: File, scheme: FileEncryptionScheme): Boolean {
                if (file.length() < scheme.metadataBytes.size) {
                    return true
                }

                RandomAccessFile(file, "rw").use { randomAccessFile ->
                    return runCatching {
                        randomAccessFile.setLength(file.length() - scheme.metadataBytes.size)
                    }.isSuccess
                }
            }

            /**
             * Opens the file in append mode so the marker lands after the existing bytes. Returns
             * false if the write throws.
             */
            fun appendMetadata(file: File, scheme: FileEncryptionScheme): Boolean {
                FileOutputStream(file, true).use { fos ->
                    return runCatching {
                        fos.write(scheme.metadataBytes)
                    }.isSuccess
                }
            }
        }
    }

    init {
        tmpDirJvm = File(tmpDir.absolutePath)

        // Initiate database key
        val dbKey: String? = secureSettings[Companion.KEY_ALIAS_DATABASE_ENCRYPTION, ""]
        // Generates the key only when none is stored, so it stays the same across instances. 32
        // random bytes (256 / 8) become a 44-character Base64 string with no line breaks.
        if (dbKey.isNullOrBlank()) {
            val bytes = ByteArray(Companion.AES_KEY_SIZE_BITS / 8)
            secureRandom.nextBytes(bytes)
            val keyEncoded = Base64.encode(bytes, Base64.NO_WRAP)
            secureSettings.put(Companion.KEY_ALIAS_DATABASE_ENCRYPTION, String(keyEncoded))
        }
    }

    override fun setLogEncryptionEnabled(enabled: Boolean) {
        isLogEncryptionEnabled = enabled
    }

    override fun setLogger(logger: Logger) {
        this.logger = logger
    }

    /**
     * The stored Base64 text itself is the passphrase, not the decoded bytes.
     */
    override val databaseEncryptionPassphrase: String
        get() = secureSettings[Companion.KEY_ALIAS_DATABASE_ENCRYPTION, ""]

    override fun encryptLogLine(message: String): String {
        if (isLogEncryptionEnabled.not()) {
            return message
        }

        // A new cipher is created per call, and each is initialised with a fresh random 12-byte IV
        // so no IV is repeated under the log key.
        val encryptionCipher: Cipher = Cipher.getInstance(Companion.AES_SECRET_KEY_ALGORITHM)
        var cipherText: ByteArray
        try {
            encryptionCipher.init(
                Cipher.ENCRYPT_MODE,
                logsKey,
                GCMParameterSpec(Companion.GCM_TAG_SIZE_BITS, newGcmIv())
            )
            // doFinal returns the ciphertext with the 128-bit tag appended, so a 5-byte message
            // yields 21 bytes.
            cipherText = encryptionCipher.doFinal(message.toByteArray())
        } catch (error: Throwable) {
            Timber.e("Failed to encrypt log message: " + error.stackTraceToString())
            errorReporter.reportOnce(
                Companion.ERROR_ID_LOG_ENCRYPTION_FAILURE,
                "AndroidEncryptionProvider: Failed to encrypt log message: " + error.stackTraceToString()
            )
            // Failure yields an empty string rather than the plaintext.
            return ""
        }

        return try {
            // The layout is IV first, then ciphertext and tag. With the 5-byte example that is 12
            // + 21 = 33 bytes, which Base64 turns into 44 characters.
            val encryption = encryptionCipher.iv + cipherText
            val encoded = Base64.encode(encryption, Base64.NO_WRAP)
            String(encoded)
        } catch (error: Throwable) {
            Timber.e("Failed to encode message to base64: " + error.stackTraceToString())
            errorReporter.reportOnce(
                Companion.ERROR_ID_LOG_ENCODING_FAILURE,
                "AndroidEncryptionProvider: Failed to encode message to base64!"
            )
            ""
        }
    }

    override fun decryptLogLine(message: String): String {
        if (isLogEncryptionEnabled.not()) {
            return message
        }

        // A decode failure ends here with an empty string, before any cipher work.
        val encryptedMessage: ByteArray = try {
            Base64.decode(message.toByteArray(), Base64.NO_WRAP)
        } catch (error: Throwable) {
            Timber.e("Failed base64 decode message: " + error.stackTraceToString())
            errorReporter.reportOnce(
                Companion.ERROR_ID_LOG_DECODING_FAILURE,
                "AndroidEncryptionProvider: Failed base64 decode message!"
            )
            return ""
        }

        return try {
            // The first 12 bytes of the decoded message are the IV written by encryptLogLine.
            logDecryptionCipher.init(
                Cipher.DECRYPT_MODE,
                logsKey,
                GCMParameterSpec(Companion.GCM_TAG_SIZE_BITS, encryptedMessage, 0, Companion.GCM_IV_SIZE_BYTES)
            )
            // Decrypts everything after the IV. GCM checks the trailing tag, so altered or wrongly
            // keyed input throws, and the catch returns an empty string.
            val decrypted = logDecryptionCipher.doFinal(
                encryptedMessage,
                Companion.GCM_IV_SIZE_BYTES,
                encryptedMessage.size - Companion.GCM_IV_SIZE_BYTES
            )
            String(decrypted)
        } catch (error: Throwable) {
            Timber.e("Failed to decrypt log message: " + error.stackTraceToString())
            errorReporter.reportOnce(
                Companion.ERROR_ID_LOG_DECRYPTION_FAILURE,
                "AndroidEncryptionProvider: Failed to decrypt log message: " + error.stackTraceToString()
            )
            ""
        }
    }

    /**
     * Encrypts the given file and replace with original
     *
     * @param file to be encrypted
     * @return true for success
     */
    override fun encryptFile(file: util.io.File): Boolean {
        // No need to encrypt if file is empty
        if (file.sizeBytes == 0L) {
            // Empty files are left as they are and never get the marker, so detect later reports
            // them as NONE.
            return true
        }

        val inputFile = File(file.absolutePath)

        // Use the same name as the source file
        val tmpFile = File(tmpDirJvm, inputFile.name)

        // Delete the existing tmp file
        if (tmpFile.exists()) {
            // EncryptedFile.openFileOutput refuses to write to a file that already exists, so a
            // leftover temp file must be removed first.
            val deleted = tmpFile.delete()
            if (!deleted) {
                logger?.e("Failed to delete existing tmp encrypted file: " + tmpFile.absolutePath)
                errorReporter.reportOnce(
                    Companion.ERROR_ID_FILE_ENCRYPTION_TMP_FILE_DELETION_FAILURE,
                    "AndroidEncryptionProvider: Failed to delete existing tmp encrypted file!"
                )
                return false
            }
        }

        return try {
            // Encrypt to tmp file
            val encryptedFile = EncryptedFile.Builder(
                context,
                tmpFile,
                masterKey,
                EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB
            ).build()

            // Streams the plaintext through EncryptedFile into the temp file. The original stays
            // plaintext until the replace step succeeds.
            inputFile.inputStream().use {
                encryptedFile.openFileOutput().use { fos ->
                    it.copyTo(fos)
                    fos.flush()
                }
            }

            // Replace original with encrypted file
            if (tmpFile.renameTo(inputFile) || replaceByCopy(tmpFile, inputFile)) {
                // renameTo is tried first, and replaceByCopy covers the cases where File.renameTo
                // cannot move the file. The marker is appended only once the encrypted bytes sit
                // at the original path.
                FileEncryptionScheme.AES256_GCM_HKDF_4KB.appendMetadata(inputFile)
                true
            } else {
                logger?.e("Failed to delete existing tmp encrypted file: " + tmpFile.absolutePath)
                errorReporter.reportOnce(
                    Companion.ERROR_ID_FILE_ENCRYPTION_TMP_FILE_CREATION_FAILURE,
                    "AndroidEncryptionProvider: Failed to replace plaintext original with encrypted file!"
                )
                false
            }
        } catch (error: Throwable) {
            logger?.e("Failed to encrypt file " + file.absolutePath + ": " + error.stackTraceToString())
            errorReporter.reportOnce(
                Companion.ERROR_ID_FILE_ENCRYPTION__FAILURE,
                "AndroidEncryptionProvider: Failed to encrypt file: " + error.stackTraceToString()
            )
            false
        }
    }

    /**
     * Decrypts the given [io.file] and returns the decrypted file
     *
     * @param file to be decrypted.
     * @return a tmp [File] for success.
     * null on failure.
     * same file if the file is not encrypted.
     */
    override fun decryptFile(file: util.io.File): util.io.File? {
        // Empty files are returned as they are, matching encryptFile, which never encrypts them.
        if (file.sizeBytes == 0L) {
            return file
        }

        val inputFile = File(file.absolutePath)

        // Use the same name as source file
        val tmpFile = File(tmpDirJvm, inputFile.name)

        if (tmpFile.exists()) {
            val deleted = tmpFile.delete()
            if (deleted.not()) {
                logger?.e("Failed to delete existing tmp decrypted file: " + tmpFile.absolutePath)
                errorReporter.reportOnce(
                    Companion.ERROR_ID_FILE_ENCRYPTION_TMP_FILE_DELETION_FAILURE,
                    "AndroidEncryptionProvider: Failed to delete existing tmp decrypted file!"
                )
                return null
            }
        }

        val created = tmpFile.createNewFile()
        if (created.not()) {
            logger?.e("Failed to create tmp decrypted file: " + tmpFile.absolutePath)
            errorReporter.reportOnce(
                Companion.ERROR_ID_FILE_ENCRYPTION_TMP_FILE_CREATION_FAILURE,
                "AndroidEncryptionProvider: Failed to create tmp decrypted file!"
            )
            return null
        }

        // The detected scheme decides the path. NONE returns the input file itself, so callers get
        // either the original or a temp copy and must not assume which.
        when (val scheme = FileEncryptionScheme.detect(inputFile)) {
            FileEncryptionScheme.NONE -> {
                logger?.w("No encryption scheme found for file: " + tmpFile.absolutePath)
                logger?.w("It appears the file is not encrypted.")
                return file
            }
            FileEncryptionScheme.AES256_GCM_HKDF_4KB -> {
                var scheVerified = false
                var tmpDecryptedFile: util.io.File? = null
                try {
                    // The marker is removed before reading so EncryptedFile sees only the
                    // ciphertext it wrote. scheVerified records whether truncation succeeded,
                    // which decides whether the finally block restores the marker.
                    scheVerified = scheme.removeMetadata(inputFile)

                    val encryptedFile = EncryptedFile.Builder(
                        context,
                        inputFile,
                        masterKey,
                        EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB
                    ).build()

                    // Decrypted bytes go to the temp file. The encrypted original is only read.
                    encryptedFile.openFileInput().use { fis ->
                        tmpFile.outputStream().use { fos ->
                            fis.copyTo(fos)
                        }
                    }

                    tmpDecryptedFile = JvmFile(tmpFile)
                } catch (error: Throwable) {
                    logger?.e("Failed to decrypt file " + file.absolutePath + ": " + error.stackTraceToString())
                    errorReporter.reportOnce(
                        Companion.ERROR_ID_FILE_DECRYPTION_FAILURE,
                        "AndroidEncryptionProvider: Failed to decrypt file: " + error.stackTraceToString()
                    )
                } finally {
                    // Runs on success and failure alike, putting the marker back so the original
                    // is still detected as encrypted afterwards.
                    if (scheVerified) scheme.appendMetadata(inputFile)
                }

                // This is null when decryption threw. Otherwise it wraps the temp file, which the
                // next encryptFile or decryptFile call for a file of the same name deletes and
                // reuses.
                return tmpDecryptedFile
            }
        }
    }

    /**
     * Only checks for the trailing marker. No decryption is attempted.
     */
    override fun isFileEncrypted(file: util.io.File): Boolean {
        val jvmFile = File(file.absolutePath)
        return FileEncryptionScheme.detect(jvmFile) != FileEncryptionScheme.NONE
    }

    /**
     * Copies [src] next to [dest] and renames it over [dest], so [dest] is only replaced once the
     * full copy exists. Returns false and leaves [dest] untouched on failure.
     */
    private fun replaceByCopy(src: File, dest: File): Boolean {
        // The staging file sits in dest's directory, so the final renameTo stays within one
        // directory.
        val staged = File(dest.parentFile, dest.name + ".tmp")
        return try {
            src.copyTo(staged, overwrite = true)
            // The source temp file is removed only after the rename succeeds. On any failure, the
            // partial staging copy is deleted instead.
            if (staged.renameTo(dest)) {
                src.delete()
                true
            } else {
                staged.delete()
                false
            }
        } catch (error: Throwable) {
            staged.delete()
            false
        }
    }

    /**
     * 12 bytes matches GCM_IV_SIZE_BYTES, the offset decryptLogLine uses to split the IV from the
     * ciphertext.
     */
    private fun newGcmIv(): ByteArray {
        val iv = ByteArray(Companion.GCM_IV_SIZE_BYTES)
        secureRandom.nextBytes(iv)
        return iv
    }

    /**
     * Does not throw exception.
     * Returns retrieved or generated an AES [SecretKey] with the given alias, null on any error
     */
    private fun getSecretKey(alias: String): SecretKey? {
        return try {
            val encodedKey = secureSettings[alias, ""]
            // An empty stored value means no key exists yet, so one is generated and persisted. A
            // stored value is decoded and wrapped as AES key material.
            if (encodedKey.isEmpty()) {
                // No key with the given alias, generate a new key
                generateSecretKey(alias)
            } else {
                val decoded = Base64.decode(encodedKey, Base64.NO_WRAP)
                SecretKeySpec(decoded, 0, decoded.size, AES_SECRET_KEY_ALGORITHM)
            }
        } catch (error: Throwable) {
            Timber.e("Error retrieving key for alias $alias: ${error.stackTraceToString()}")
            null
        }
    }

    /**
     * Does not throw exception.
     * Returns generated an AES [SecretKey] with the given alias, null on any error
     * Also saves in [SecureSettings] with the same alias name
     */
    private fun generateSecretKey(alias: String): SecretKey? {
        return try {
            val keyGen: KeyGenerator = KeyGenerator.getInstance("AES")
            keyGen.init(Companion.AES_KEY_SIZE_BITS)
            val key: SecretKey = keyGen.generateKey()
            val encodedKey = Base64.encode(key.encoded, Base64.NO_WRAP)
            // The key is persisted before returning, so later instances load this same key instead
            // of generating one that cannot read older log lines.
            secureSettings.put(alias, encodedKey.toString(Charsets.UTF_8))
            key
        } catch (error: Throwable) {
            Timber.e("Error generating key for alias $alias: ${error.stackTraceToString()}")
            null
        }
    }

    /**
     * The key aliases double as SecureSettings entry names. The GCM sizes are shared by the log
     * encryption and decryption paths, so changing one side breaks reading existing lines.
     */
    private companion object {
        const val AES_SECRET_KEY_ALGORITHM = "AES/GCM/NoPadding"
        const val KEY_ALIAS_LOGS = "LOG_ENCRYPTION_KEY"
        const val KEY_ALIAS_DATABASE_ENCRYPTION = "DATABASE_ENCRYPTION_KEY"
        const val AES_KEY_SIZE_BITS = 256
        const val GCM_TAG_SIZE_BITS = 128
        const val GCM_IV_SIZE_BYTES = 12
        const val ERROR_ID_FILE_ENCRYPTION_TMP_FILE_DELETION_FAILURE = "FILE_ENCRYPTION_TMP_FILE_DELETION_FAILURE"
        const val ERROR_ID_FILE_ENCRYPTION_TMP_FILE_CREATION_FAILURE = "FILE_ENCRYPTION_TMP_FILE_CREATION_FAILURE"
        const val ERROR_ID_FILE_ENCRYPTION_FILE_REPLACE_FAILURE = "FILE_ENCRYPTION_TMP_FILE_CREATION_FAILURE"
        const val ERROR_ID_FILE_ENCRYPTION__FAILURE = "FILE_ENCRYPTION__FAILURE"
        const val ERROR_ID_FILE_DECRYPTION_FAILURE = "FILE_DECRYPTION_FAILURE"
        const val ERROR_ID_LOG_ENCRYPTION_FAILURE = "LOG_ENCRYPTION_FAILURE"
        const val ERROR_ID_LOG_DECRYPTION_FAILURE = "LOG_DECRYPTION_FAILURE"
        const val ERROR_ID_LOG_ENCODING_FAILURE = "LOG_ENCODING_FAILURE"
        const val ERROR_ID_LOG_DECODING_FAILURE = "LOG_DECODING_FAILURE"
    }
}
