package torleza.usecase

import torleza.entity.Dictation
import torleza.repository.DictationRepository
import util.log.Logger

/**
 * GetOriginalDictationFromWorkingCopy implementation.
 */
class DefaultGetOriginalDictationFromWorkingCopy(
  private val dictationRepository: DictationRepository,
  private val logger: Logger
) : GetOriginalDictationFromWorkingCopy {

  override suspend fun invoke(dictationWorkingCopy: Dictation): GetOriginalDictationFromWorkingCopy.Output {
    val originalId = dictationWorkingCopy.originalId

    // Original ID is not supposed to be null!
    if (originalId == null) {
      logger.i("Working copy $dictationWorkingCopy has null original ID!")
      return GetOriginalDictationFromWorkingCopy.Output.UnexpectedError
    }

    // Get original linked to working copy
    val originalDictation = dictationRepository.getDictation(originalId)

    // Original is not supposed to be missing!
    if (originalDictation == null) {
      logger.i("Working copy $dictationWorkingCopy original with ID ${dictationWorkingCopy.originalId} could not be found!")
      return GetOriginalDictationFromWorkingCopy.Output.UnexpectedError
    }

    return GetOriginalDictationFromWorkingCopy.Output.Success(originalDictation)
  }
}
