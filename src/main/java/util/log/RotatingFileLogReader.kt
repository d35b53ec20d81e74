/*
 * Reads each .txt file directly in the logs directory in name order, and emits each line after
 * passing it through decryptLogLine.
 */
package util.log

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import util.encryption.EncryptionProvider
import util.io.Directory
import util.io.File

internal class RotatingFileLogReader(
    private val logsDir: Directory,
    private val encryptionProvider: EncryptionProvider,
) : LogReader {
    override suspend fun read(): Flow<String> {
        return flow {
            val logFileEntries = logsDir.children
                .sortedBy { it.name }
                .filterIsInstance<File>()
                .filter { it.name.endsWith(".txt") }

            logFileEntries.forEach { logFile ->
                logFile.readText()
                    .split("\n")
                    .forEach {
                        emit(encryptionProvider.decryptLogLine(it))
                    }
            }
        }
    }
}
