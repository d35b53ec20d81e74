/*
 * Looks up the working copy linked to an original dictation ID and returns it unchanged, or null
 * when the repository has none; either outcome is only logged, never turned into an error.
 */
package torleza.usecase

import torleza.entity.Dictation
import torleza.repository.DictationRepository
import util.log.Logger

/**
 * GetWorkingCopyFromOriginalDictation implementation.
 */
class DefaultGetWorkingCopyFromOriginalDictation(
  private val dictationRepository: DictationRepository,
  private val logger: Logger
) : GetWorkingCopyFromOriginalDictation {

  override suspend fun invoke(originalId: String): Dictation? {
    val workingCopy = dictationRepository.getDictationWorkingCopy(originalId)
    if (workingCopy == null) {
      logger.i("Dictation $originalId has no working copy.")
    } else {
      logger.i("Found working copy for dictation $originalId, with ID ${workingCopy.id}.")
    }
    return workingCopy
  }
}
