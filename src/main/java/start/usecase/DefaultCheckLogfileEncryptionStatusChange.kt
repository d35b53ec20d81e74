/*
 * Deletes every plain file in the logs directory when the log encryption flag differs from the
 * value last stored in Settings, then stores the new flag for the next comparison.
 */
package start.usecase

import util.environment.Settings
import util.io.Directory
import util.io.File
import util.log.Logger

class DefaultCheckLogfileEncryptionStatusChange(
  private val settings: Settings,
  private val logsDirectory: Directory,
  private val logger: Logger
  ) : CheckLogfileEncryptionStatusChange {

  override suspend operator fun invoke(isLogFilesEncryptionEnabled: Boolean) {
    // With nothing stored the previous value defaults to true, so a first call with false deletes
    // the logs and a first call with true keeps them.
    val previousValue = settings.get(isLogFilesEncryptionEnabledKey, true)

    logger.i("Log files ecnryption status check: $isLogFilesEncryptionEnabled previous value: $previousValue")
    if(previousValue != isLogFilesEncryptionEnabled){
      // filterIsInstance keeps only File children, so subdirectories are left alone.
      logsDirectory.children.filterIsInstance<File>().forEach{
        it.delete()
      }
      logger.i("Log files deleted")
    }
    logger.i("Log files ecnryption status check: $isLogFilesEncryptionEnabled previous value: $previousValue")
    // Stored even when nothing changed, so the next call compares against this value.
    settings.put(isLogFilesEncryptionEnabledKey, isLogFilesEncryptionEnabled)
  }

  companion object {
    const val isLogFilesEncryptionEnabledKey = "DefaultCheckLogfileEncryptionStatusChange.is_log_files_encryption_enabled"
  }
}
