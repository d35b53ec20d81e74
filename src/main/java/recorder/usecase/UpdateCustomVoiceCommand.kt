/*
 * Contract for updating a custom voice command, with success, a generic error or duplicate text as
 * the possible results.
 */
package recorder.usecase

import recorder.speechtotext.entity.CustomCommand

interface UpdateCustomVoiceCommand {
    suspend operator fun invoke(command: CustomCommand): Output

    sealed class Output {
        data object Success : Output()
        data object Error : Output()
        data object CommandAlreadyExists : Output()
    }
}
