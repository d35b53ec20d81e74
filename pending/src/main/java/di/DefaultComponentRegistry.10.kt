package di

import torleza.repository.AttachmentRepository
import torleza.repository.DictationFilesRepository
import torleza.usecase.GetAttachmentFiles
import torleza.usecase.GetLocalAttachmentFiles
import recorder.usecase.DefaultGetOrGenerateThumbnail
import util.encryption.EncryptionProvider
import util.environment.AppInfo
import util.environment.EnvironmentInfo
import util.io.Directory
import util.io.FileSizeFormatter
import util.io.ThumbnailMaker
import util.log.CombinedLogger
import util.log.DefaultLogger
import util.log.LogWriter
import util.log.Logger
import util.log.RotatingFileLogWriter
import util.log.SpeechLiveLogFormatter
import util.log.TimestampedLogFormatter
import util.time.TimeFormatter
import util.time.TimeProvider

class DefaultComponentRegistry : ComponentRegistry {

  private val thumbnailMaker: ThumbnailMaker
  private val dictationFilesRepository: DictationFilesRepository
  private val attachmentRepository: AttachmentRepository

  override fun getLocalAttachmentFiles(supportedTypes: Set<String>): GetAttachmentFiles {
    val dictationFilesRepository = dictationFilesRepository
    val attachmentRepository = attachmentRepository
    // A new thumbnail use case is built on each call; it shares the registry's thumbnail maker and
    // repository and decrypts and re-encrypts files through the default providers.
    val getOrGenerateThumbnail =
      DefaultGetOrGenerateThumbnail(
        thumbnailMaker,
        dictationFilesRepository,
        defaultDecryptFile(),
        defaultEncryptFile(),
        logger("GetOrGenerateThumbnail")
      )
    return GetLocalAttachmentFiles(
      dictationFilesRepository,
      attachmentRepository,
      supportedTypes,
      getOrGenerateThumbnail,
      setOf(
        "application/msword",
        "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        "application/rtf",
        "application/pdf"
      ),
      logger("GetLocalAttachmentFiles")
    )
  }

  companion object {

    fun logger(
      tag: String,
      logsDirectory: Directory,
      consoleLogWriter: LogWriter,
      timeProvider: TimeProvider,
      timeFormatter: TimeFormatter,
      fileSizeFormatter: FileSizeFormatter,
      environmentInfo: EnvironmentInfo,
      appInfo: AppInfo,
      encryptionProvider: EncryptionProvider
    ): Logger {
      // Order in this list sets the order in which CombinedLogger is handed the loggers.
      val loggers = mutableListOf<Logger>()

      val fileLogger = DefaultLogger(
        tag = tag,
        formatter = TimestampedLogFormatter(
          timestampFormatter = SpeechLiveLogFormatter(),
          timeProvider = timeProvider,
          timeFormatter = timeFormatter
        ),
        logWriter = RotatingFileLogWriter(
          directory = logsDirectory,
          daysToKeep = 14,
          timeProvider = timeProvider,
          timeFormatter = timeFormatter,
          fileSizeFormatter = fileSizeFormatter,
          environmentInfo = environmentInfo,
          appInfo = appInfo,
          encryptionProvider = encryptionProvider
        )
      )

      // Always log to console in debug build
      if (appInfo.debugBuild) {
        // When the console writer stamps its own times, only the plain formatter is used so each
        // line carries one timestamp; otherwise the time is added here.
        val format = if (consoleLogWriter.hasTimestamps)
          SpeechLiveLogFormatter()
        else
          TimestampedLogFormatter(
            timestampFormatter = SpeechLiveLogFormatter(),
            timeProvider = timeProvider,
            timeFormatter = timeFormatter
          )
        val consoleLogger = DefaultLogger(
          tag = tag,
          formatter = format,
          logWriter = consoleLogWriter
        )
        loggers.add(consoleLogger)
      }
      // The file logger is added last and in every build, so release builds log only to rotating
      // files while debug builds log to both, console first.
      loggers.add(fileLogger)

      return CombinedLogger(loggers)
    }
  }
}
