/*
 * Converts the app's plaintext SQLite database named dbName into a SQLCipher database keyed with
 * passphrase. It returns true without changes when the file is missing or lacks the plaintext
 * header. Otherwise it exports the contents into a temporary file in tmpDir, carries the schema
 * version over and swaps the copy in, returning false if the swap fails.
 */
package util.io.db

import java.io.File
import java.io.FileInputStream

import net.zetetic.database.sqlcipher.SQLiteDatabase

import start.usecase.PerformAppMigration

import util.appContext
import util.io.Directory
import util.log.Logger

class MigratePlaintextDbToSqlCipher(
    private val dbName: String,
    private val passphrase: String,
    private val tmpDir: Directory,
    private val logger: Logger,
) : PerformAppMigration {
    companion object {
        private val PLAINTEXT_DATABASE_HEADER_BYTES = "SQLite format 3".toByteArray(charset = Charsets.UTF_8)
    }

    override val id = "0d34fa26-0e95-401f-856d-64eeb8515f77"

    override suspend operator fun invoke(): Boolean {
        val originalDbFile = appContext.getDatabasePath(dbName)
        if (!originalDbFile.exists()) {
            logger.i("No database file found at ${originalDbFile.absolutePath}, nothing to migrate.")
            return true
        }

        // Compares the first 15 bytes with the header text; an encrypted file does not begin with
        // it, so a mismatch counts as nothing to do.
        val isUnencrypted = PLAINTEXT_DATABASE_HEADER_BYTES.let { wantHeader ->
            val header = ByteArray(wantHeader.size)
            FileInputStream(originalDbFile).read(header)
            header.contentEquals(wantHeader)
        }

        if (!isUnencrypted) {
            logger.i("File at ${originalDbFile.absolutePath} is already encrypted or not a database.")
            return true
        }

        val newDbFile = File(tmpDir.absolutePath, "$dbName.tmp")

        newDbFile.createNewFile()

        val originalDb = SQLiteDatabase.openDatabase(
            originalDbFile.absolutePath,
            "",
            null,
            SQLiteDatabase.OPEN_READWRITE,
            null,
            null,
        )

        // Single quotes are doubled so the path and key stay inside their SQL string literals
        originalDb.rawExecSQL(
            """
            ATTACH DATABASE '${newDbFile.absolutePath.replace("'", "''")}' AS encrypted KEY '${passphrase.replace("'", "''")}';
        """.trimIndent()
        )

        // sqlcipher_export copies the schema and data of the main database into the attached,
        // passphrase-keyed one.
        originalDb.rawExecSQL(
            """
            SELECT sqlcipher_export('encrypted');
        """.trimIndent()
        )

        originalDb.rawExecSQL(
            """
            DETACH DATABASE encrypted;
        """.trimIndent()
        )

        // Read before close and written to the copy below, so both files report the same schema
        // version.
        val originalDbVersion = originalDb.version

        originalDb.close()

        val newDb = SQLiteDatabase.openDatabase(
            newDbFile.absolutePath,
            passphrase,
            null,
            SQLiteDatabase.OPEN_READWRITE,
            null,
            null,
        )
        newDb.version = originalDbVersion
        newDb.close()

        // The original is moved aside first so the copy can take its place, and is put back if
        // that fails.
        val backupDbFile = File(originalDbFile.absolutePath + ".bak")
        // If the original cannot be moved aside, nothing has been replaced yet and failure is
        // reported.
        if (!originalDbFile.renameTo(backupDbFile)) return false

        val moved = newDbFile.renameTo(originalDbFile) ||
            runCatching { newDbFile.copyTo(originalDbFile, overwrite = true) }.isSuccess
        // Any partly written copy is deleted first, so the backup can be renamed back onto a free
        // path.
        if (!moved) {
            originalDbFile.delete()
            backupDbFile.renameTo(originalDbFile)
            return false
        }

        // The temp file is still there when the copy fallback was used; the backup is dropped only
        // once the copy sits at the original path.
        newDbFile.delete()
        backupDbFile.delete()
        return true
    }
}
