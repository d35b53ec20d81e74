/*
 * Deletes a custom voice command by id for the current user. It returns true on success, and false
 * when no user is signed in or when the service call fails, in which case the failure is logged.
 */
package recorder.usecase

import login.usecase.GetCurrentUser
import recorder.speechtotext.SpeechToTextService
import util.Failure
import util.Success
import util.log.Logger

class SpeechLiveDeleteCustomVoiceCommand(
    private val getCurrentUser: GetCurrentUser,
    private val speechToTextService: SpeechToTextService,
    private val logger: Logger
) : DeleteCustomVoiceCommand {

    override suspend operator fun invoke(commandId: String): Boolean {
        val currentUser = getCurrentUser() ?: return false

        return when (val result = speechToTextService.deleteCustomCommand(currentUser.id, commandId)) {
            is Success<*> -> true
            is Failure -> {
                logger.e("Failed to delete custom voice command: " + result.error)
                return false
            }
        }
    }
}
