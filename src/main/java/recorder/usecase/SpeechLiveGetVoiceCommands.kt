/*
 * Loads the voice command list for the signed-in user and language from SpeechToTextService. A
 * missing user or a service Failure is logged as an error and replaced by a
 * SpeechToTextCommandList built from an empty string and an empty list, so the caller always gets
 * a list object.
 */
package recorder.usecase

import login.usecase.GetCurrentUser
import recorder.speechtotext.SpeechToTextService
import recorder.speechtotext.entity.SpeechToTextCommandList
import util.Failure
import util.Success
import util.log.Logger

class SpeechLiveGetVoiceCommands(
    private var speechToTextService: SpeechToTextService,
    private var getCurrentUser: GetCurrentUser,
    private var logger: Logger,
) : GetVoiceCommands {

    override suspend fun invoke(languageCode: String): SpeechToTextCommandList {
        val currentUser = getCurrentUser()
        if (currentUser == null) {
            logger.e("User is null")
            return SpeechToTextCommandList("", emptyList())
        }
        // Only the user's id is passed to the service; the rest of the user object is not used.
        val result = speechToTextService.getCommands(currentUser.id, languageCode)
        return when (result) {
            is Success -> result.value
            is Failure -> {
                logger.e("Failed to get voice commands: ${result.error}")
                SpeechToTextCommandList("", emptyList())
            }
        }
    }

}
