/*
 * Fetches a dictation by id straight from the local dictation repository, adding no logic of its
 * own.
 */
package torleza.usecase

import torleza.entity.Dictation
import torleza.repository.DictationRepository

internal class GetLocalDictationById(
  private val dictationRepository: DictationRepository,
) : GetDictationById {

  override suspend fun invoke(id: String) = dictationRepository.getDictation(id)
}
