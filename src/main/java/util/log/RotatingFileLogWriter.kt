/*
 * Appends each message to the current day's file and creates the directory and the file when they
 * are missing. Only the first write of a day does the housekeeping: it prunes old files and writes
 * the header. A day with no writes therefore leaves no file and prunes nothing. Writes are
 * synchronised, so two threads cannot both find the file missing and write the header twice.
 */
package util.log

import util.encryption.EncryptionProvider
import util.environment.AppInfo
import util.environment.EnvironmentInfo
import util.io.Directory
import util.io.File
import util.io.FileSizeFormatter
import util.time.TimeFormatter
import util.time.TimeProvider

/**
 * Writes log lines to one ".txt" file per UTC day in [directory], each line encrypted with
 * [encryptionProvider]. File names sort by date, which is the order [RotatingFileLogReader] reads
 * them in. A new day's file starts with a header describing the app and device; files older than
 * [daysToKeep] days are deleted when a new day's file is started.
 */
class RotatingFileLogWriter(
    private val directory: Directory,
    private val daysToKeep: Int,
    private val timeProvider: TimeProvider,
    private val timeFormatter: TimeFormatter,
    private val fileSizeFormatter: FileSizeFormatter,
    private val environmentInfo: EnvironmentInfo,
    private val appInfo: AppInfo,
    private val encryptionProvider: EncryptionProvider,
) : LogWriter {

    override val hasTimestamps: Boolean = false

    @Synchronized
    override fun write(message: String) {
        if (!directory.exists) {
            directory.create()
        }
        // The day is read again on every write, so the first message after midnight UTC goes into
        // a new file.
        val file = directory.childFile(fileNameFor(timeProvider.millisecondsUtc))
        if (!file.exists) {
            file.create()
            // Pruning runs only when a file is created. With daysToKeep of one or more, the new
            // file's name never sorts before the cutoff, so it is kept.
            deleteExpiredFiles()
            header().forEach { appendLine(file, it) }
        }
        appendLine(file, message)
    }

    private fun appendLine(file: File, line: String) {
        // Header lines pass through here too, so every line in the file is encrypted on its own
        // and ends with a newline.
        file.append(encryptionProvider.encryptLogLine(line) + "\n")
    }

    private fun fileNameFor(millisecondsUtc: Long): String =
        FILE_NAME_PREFIX + timeFormatter.format(millisecondsUtc, DATE_FORMAT) + FILE_NAME_SUFFIX

    /**
     * Names compare as dates, so every log file whose name sorts before the oldest day to keep is
     * deleted.
     */
    private fun deleteExpiredFiles() {
        // Example: with daysToKeep 3 the cutoff is the name for two days ago. That day, yesterday
        // and today survive, and every earlier log file is deleted. Files without the log prefix
        // and suffix are never touched.
        val oldestKept = fileNameFor(timeProvider.millisecondsUtc - (daysToKeep - 1) * DAY_MILLISECONDS)
        directory.children
            .filterIsInstance<File>()
            .filter { it.name.startsWith(FILE_NAME_PREFIX) && it.name.endsWith(FILE_NAME_SUFFIX) }
            .filter { it.name < oldestKept }
            .forEach { it.delete() }
    }

    /**
     * Free space is measured on the log directory when a new file is started, so each day's file
     * records the space as it was then.
     */
    private fun header(): List<String> = listOf(
        "${appInfo.appName} ${appInfo.appVersion} (install id ${appInfo.installId})",
        "${environmentInfo.osName} ${environmentInfo.osVersion}, " +
            "${environmentInfo.manufacturerName} ${environmentInfo.modelName}, " +
            "${environmentInfo.iso2language}-${environmentInfo.iso2country}",
        "Free space: ${fileSizeFormatter.format(directory.remainingSpaceBytes)}",
    )

    private companion object {
        const val FILE_NAME_PREFIX = "log_"
        const val FILE_NAME_SUFFIX = ".txt"
        const val DATE_FORMAT = "yyyy-MM-dd"
        const val DAY_MILLISECONDS = 24L * 60 * 60 * 1000
    }
}
