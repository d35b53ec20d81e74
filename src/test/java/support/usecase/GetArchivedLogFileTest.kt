/*
 * Checks that the log export gathers the kept day files, decrypts them, writes them oldest first
 * into a plain text file in the temp directory, hands that file to the archiver and deletes it
 * afterwards. The writer and the reader share the logs directory and the reversing encryption. The
 * test clock moves forward a whole day between writes, so each write starts a new day file. The
 * archiver double reads the plain file while archive is running, because the file is gone once the
 * use case returns.
 */
package support.usecase

import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import util.encryption.DummyEncryptionProvider
import util.environment.AppInfo
import util.environment.EnvironmentInfo
import util.io.DefaultFileSizeFormatter
import util.io.File
import util.io.FileArchiver
import util.io.JvmDirectory
import util.log.RotatingFileLogReader
import util.log.RotatingFileLogWriter
import util.propertyDouble
import util.time.JvmTimeFormatter
import util.time.TimeProvider

class GetArchivedLogFileTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private val day = 24L * 60 * 60 * 1000

    /** Encrypts by reversing, so a line read back undecrypted would show. */
    private val encryption = object : util.encryption.EncryptionProvider by DummyEncryptionProvider() {
        override fun encryptLogLine(message: String) = message.reversed()
        override fun decryptLogLine(message: String) = message.reversed()
    }

    /** Keeps what the log export held at the moment it was archived. */
    private class CapturingArchiver(private val archive: File) : FileArchiver {
        var archivedText: String? = null
        override fun archive(path: String, overwriteExisting: Boolean): File {
            archivedText = java.io.File(path).readText()
            return archive
        }
        override fun unarchive(path: String): Boolean = false
    }

    @Test
    fun exportHoldsTheKeptDaysOldestFirstDecryptedAndRemovesThePlainCopy() = runBlocking {
        val root = Files.createTempDirectory("logs").toFile()
        val logs = JvmDirectory(java.io.File(root, "logs"))
        val tmp = JvmDirectory(java.io.File(root, "tmp"))
        // The time provider below reads this var on every call, so each `now += day` moves the
        // writer's clock.
        var now = 100 * day
        // The 2 is how many day files the writer keeps. The app name comes from the AppInfo
        // double, and the export is later expected to contain it.
        val writer = RotatingFileLogWriter(
            logs, 2, object : TimeProvider { override val millisecondsUtc get() = now },
            JvmTimeFormatter(), DefaultFileSizeFormatter(),
            propertyDouble<EnvironmentInfo>(), propertyDouble<AppInfo>(mutableMapOf("appName" to "SpeechLive")), encryption
        )

        writer.write("first day")
        // Moving the clock a whole day puts the next write into a new day file.
        now += day
        writer.write("second day")
        now += day
        writer.write("third day")

        // Two days are kept, so the first day's file was deleted when the third day's started.
        assertEquals(2, logs.children.size)

        val archiver = CapturingArchiver(tmp.childFile("logs.zip"))
        // Builds the use case and invokes it at once. It returns the path of the archive that the
        // archiver handed back.
        val result = GetArchivedLogFile(tmp, archiver, RotatingFileLogReader(logs, encryption))()

        // This stays null unless archive was called, so the `!!` fails the test if the export
        // never reached the archiver.
        val text = archiver.archivedText!!
        assertFalse(text.contains("first day"))
        // indexOf returns -1 for a missing line, so this range check fails both when second day is
        // absent and when it comes after third day.
        assertTrue(text.indexOf("second day") in 0 until text.indexOf("third day"))
        // The app name from the AppInfo double is in the export, so the export holds more than the
        // log lines.
        assertTrue(text.contains("SpeechLive"))
        assertEquals(tmp.childFile("logs.zip").absolutePath, result)
        // The plain export must already be gone once the archive exists.
        assertFalse(tmp.childFile("logs.txt").exists)
        root.deleteRecursively()
        Unit
    }
}
