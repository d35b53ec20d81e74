/*
 * Fetches the current user's personal vocabulary for a language from the speech-to-text service.
 * It passes the user id and the subscription id converted to a string. Empty words are dropped
 * from a successful result, and a missing user or any non-Success result yields Error.
 */
package settings.usecase

import login.usecase.GetCurrentUser
import recorder.speechtotext.SpeechToTextService
import util.Success
import util.log.Logger

class SpeechLiveGetPersonalVocabulary(
    val logger: Logger,
    val speechToTextService: SpeechToTextService,
    val getCurrentUser: GetCurrentUser
) : GetPersonalVocabulary {
    override suspend operator fun invoke(languageCode: String): GetPersonalVocabulary.Output {
        val user = getCurrentUser() ?: return GetPersonalVocabulary.Output.Error
        val either = speechToTextService.getVocabulary(user.id, user.subscriptionId.toString(),languageCode )
        return if (either is Success) {
            val words = either.value.filter { it.length > 0 }
            GetPersonalVocabulary.Output.Success(words)
        } else GetPersonalVocabulary.Output.Error.also {
            logger.e("Failed to get personal vocabulary")
        }
    }
}
