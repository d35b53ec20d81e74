/*
 * Updates one custom voice command for the signed-in user and guards against duplicate command
 * text in two places. First it compares the text, ignoring case, with the user's other commands in
 * the same language. Then it maps a 409 ClientError from the service to CommandAlreadyExists.
 * Every other outcome becomes Success or Error.
 */
package recorder.usecase

import login.usecase.GetCurrentUser
import recorder.speechtotext.SpeechToTextService
import recorder.speechtotext.entity.CustomCommand
import util.Failure
import util.Success
import util.log.Logger
import util.network.ClientError

class SpeechLiveUpdateCustomVoiceCommand(
    private val getCurrentUser: GetCurrentUser,
    private val speechToTextService: SpeechToTextService,
    private val logger: Logger,
) : UpdateCustomVoiceCommand {

    override suspend fun invoke(command: CustomCommand): UpdateCustomVoiceCommand.Output {
        // Without a signed-in user, the update is reported as Error and the service is not called.
        val userId = getCurrentUser()?.id ?: return UpdateCustomVoiceCommand.Output.Error

        // Reject the update if another custom command already uses the same text, ignoring case
        val existingCustomCommands = speechToTextService.getCustomCommands(userId, command.languageCode)
        // If fetching the existing commands fails, the local check is skipped and the update still
        // goes to the service, which can still answer 409.
        if (existingCustomCommands is Success) {
            val existingCommands = existingCustomCommands.value
                .filter { it.commandId != command.commandId }
                .map { it.command.lowercase() }
            if (existingCommands.contains(command.command.lowercase())) {
                return UpdateCustomVoiceCommand.Output.CommandAlreadyExists
            }
        }

        logger.d("Updating custom command $command")
        return when (val result = speechToTextService.updateCustomCommand(userId, command)) {
            is Success -> {
                logger.d("Custom command updated successfully")
                UpdateCustomVoiceCommand.Output.Success
            }
            is Failure -> {
                logger.e("Failed to update custom command ${result.error}")
                val error = result.error
                if (error is ClientError && error.code == 409) {
                    UpdateCustomVoiceCommand.Output.CommandAlreadyExists
                } else {
                    UpdateCustomVoiceCommand.Output.Error
                }
            }
        }
    }
}
