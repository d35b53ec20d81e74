/*
 * Pushes a word list for one language to the speech-to-text service as the current user's
 * vocabulary, and reports success as a Boolean.
 */
package settings.usecase

import login.usecase.GetCurrentUser
import recorder.speechtotext.SpeechToTextService
import util.log.Logger

class SpeechLiveUpdatePersonalVocabulary(
  val logger: Logger,
  val speechToTextService: SpeechToTextService,
  val getCurrentUser: GetCurrentUser
) : UpdatePersonalVocabulary {

  override suspend operator fun invoke(languageCode: String, words: List<String>): Boolean {
    // With no current user, nothing is sent and the result is false.
    val user = getCurrentUser() ?: return false
    val userId = user.id
    val organizationId = user.subscriptionId.toString()
    return speechToTextService.updateVocabulary(
      userId = userId,
      subscriptionId = organizationId,
      languageCode = languageCode,
      vocabularyList = words
    ).getOrNull() != null
  }

}
