/*
 * Fetches the signed-in user's custom voice commands for one language from SpeechToTextService.
 * When there is no user or the service returns a Failure, the result is an empty list, so callers
 * never receive an error.
 */
package recorder.usecase

import login.usecase.GetCurrentUser
import recorder.speechtotext.SpeechToTextService
import recorder.speechtotext.entity.CustomCommand
import util.Failure
import util.Success
import util.log.Logger

class SpeechLiveGetCustomVoiceCommands(
    private val getCurrentUser: GetCurrentUser,
    private val speechToTextService: SpeechToTextService,
    private val logger: Logger,
) : GetCustomVoiceCommands {

    override suspend operator fun invoke(languageCode: String): List<CustomCommand> {
        // With no signed-in user, the method returns at once without calling the service and
        // without logging.
        val userId = getCurrentUser()?.id ?: return emptyList()
        val result = speechToTextService.getCustomCommands(userId, languageCode)
        return when (result) {
            is Success -> {
                logger.d("Successfully got custom voice commands count: ${result.value.size}")
                result.value
            }
            is Failure -> {
                logger.e("Failed to get custom voice commands: ${result.error}")
                emptyList()
            }
        }
    }
}
