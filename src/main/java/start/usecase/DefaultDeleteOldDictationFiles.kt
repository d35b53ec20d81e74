/*
 * Purges the local data of old dictations. Unless the purge interval is NEVER, it checks each
 * dictation. A dictation is passed to DeleteLocalDictationData only if its group is in
 * dictationGroups, it was last modified longer ago than the interval and its files directory still
 * exists. Afterwards the file name suffix setting is cleared.
 */
package start.usecase

import torleza.entity.Dictation
import torleza.entity.DictationGroup
import torleza.repository.DictationFilesRepository
import torleza.repository.DictationRepository
import torleza.usecase.DeleteLocalDictationData
import prdm.entity.DictationPurgeInterval
import settings.entity.AppSettings
import util.log.Logger
import util.time.TimeProvider

class DefaultDeleteOldDictationFiles(
  private val dictationRepository: DictationRepository,
  private val dictationFilesRepository: DictationFilesRepository,
  private val timeProvider: TimeProvider,
  private val logger: Logger,
  private val appSettings: AppSettings,
  private val dictationGroups: Set<DictationGroup>,
  private val deleteLocalDictationData: DeleteLocalDictationData
  ) : DeleteOldDictationFiles {

  override suspend operator fun invoke() {
    logger.i("checking old dictation files to delete")

    // Checked up front so a NEVER setting skips reading dictations entirely.
    if (getPurgeInterval() == DictationPurgeInterval.NEVER) {
      logger.i("not deleting old dictation files because deleteDictations is set to never")
      return
    }

    //if dictation is older than purge setting, delete the files
    dictationRepository.getDictations().forEach { dictation ->
      if (dictation.group in dictationGroups
        && isOlderThanCutOff(dictation)
        && dictationFilesRepository.getDictationFilesDirectory(dictation.id).exists) {
          deleteLocalDictationData(dictation.id)
      }
    }

    appSettings.fileNameExistsSuffix = ""
  }

  private fun getPurgeInterval() =
    DictationPurgeInterval.fromString(appSettings.purgeInterval ?: DictationPurgeInterval.TIME_15DAYS.interval)

  private fun isOlderThanCutOff(dictation: Dictation): Boolean {
    // 86_400_000 milliseconds in a day
    val ageMilliseconds = timeProvider.millisecondsUtc - dictation.lastModifiedMillisecondsUtc
    // The interval is read again for each dictation. With 15 days the cutoff is 15 * 86_400_000 =
    // 1_296_000_000 ms. A dictation exactly that old is kept, because the comparison is strict.
    return ageMilliseconds > getPurgeInterval().toDays() * 86_400_000L
  }
}
