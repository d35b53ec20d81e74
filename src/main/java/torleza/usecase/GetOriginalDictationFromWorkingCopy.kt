/*
 * Contract for finding a working copy's original dictation, returning either the original or an
 * unexpected error.
 */
package torleza.usecase

import torleza.entity.Dictation

interface GetOriginalDictationFromWorkingCopy {

  sealed class Output {
    data class Success(
      val original: Dictation,
    ) : Output()

    object UnexpectedError : Output()
  }

  suspend operator fun invoke(dictationWorkingCopy: Dictation): Output
}
