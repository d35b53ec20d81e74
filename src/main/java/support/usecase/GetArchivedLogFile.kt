/*
 * Exports captured logs as an archive: it prepares a fresh logs.txt in the temp directory, writes
 * each entry from the reader's flow as one line, archives that file and then deletes the plain
 * copy.
 */
package support.usecase

import util.io.Directory
import util.io.File
import util.io.FileArchiver
import util.log.LogReader

class GetArchivedLogFile(
    private val tempDirectory: Directory,
    private val fileArchiver: FileArchiver,
    private val logReader: LogReader
) : GetLogFile {
    override suspend fun invoke(): String? {
        if (!tempDirectory.exists && !tempDirectory.create()) {
            return null
        }
        val toExport = tempDirectory.childFile(LOG_FILENAME)
        if (toExport.exists && !toExport.delete()) {
            return null
        }
        if (!toExport.exists && !toExport.create()) {
            return null
        }
        val logs = logReader.read()
        logs.collect {
            toExport.append("$it\n")
        }

        val archived = fileArchiver.archive(toExport.absolutePath, true)
        toExport.delete()
        // Null means the directory or file could not be set up; an empty string means the archiver
        // returned no file.
        return archived?.absolutePath ?: ""
    }

    companion object {
        private const val LOG_FILENAME = "logs.txt"
    }
}
