/*
 * Adds a custom voice command for the signed-in user through the speech-to-text service. It
 * returns Success, CommandAlreadyExists or Error, and returns Error immediately when no user is
 * signed in.
 */
package recorder.usecase

import recorder.speechtotext.SpeechToTextService
import recorder.speechtotext.entity.CustomCommand
import login.usecase.GetCurrentUser
import util.Failure
import util.Success
import util.log.Logger
import util.network.ApiError
import util.network.ClientError

class SpeechLiveAddCustomCommand(
    private val speechToTextService: SpeechToTextService,
    private val getCurrentUser: GetCurrentUser,
    private val logger: Logger
) : AddCustomCommand {

    override suspend operator fun invoke(command: CustomCommand): AddCustomCommand.Output {
        val userId = getCurrentUser()?.id ?: return AddCustomCommand.Output.Error

        // This is a case-insensitive duplicate pre-check against the user's commands for the same
        // language, so "Next Line" matches "next line". If fetching that list fails, the check is
        // skipped and the add is attempted anyway.
        speechToTextService.getCustomCommands(userId, command.languageCode).getOrNull()?.let { commands ->
            val commandNameAlreadyExists = commands.map { it.command.lowercase() }
                .contains(command.command.lowercase())
            if (commandNameAlreadyExists) {
                return AddCustomCommand.Output.CommandAlreadyExists
            }
        }

        when (val result = speechToTextService.addCustomCommand(userId, command)) {
            is Success -> {
                logger.d("Custom command added successfully")
                return AddCustomCommand.Output.Success
            }
            is Failure -> {
                logger.e("Failed to add custom command ${result.error}")
                // A client error with status 409 from the service is also reported as a duplicate.
                // This covers names the pre-check could not detect. Every other failure maps to
                // Error.
                return if ((result.error as? ApiError)?.let { it is ClientError && it.code == 409 } == true) {
                    AddCustomCommand.Output.CommandAlreadyExists
                } else {
                    AddCustomCommand.Output.Error
                }
            }
        }
    }
}
