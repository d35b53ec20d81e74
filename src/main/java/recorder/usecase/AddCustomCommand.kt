/*
 * Declares a suspending use case that adds a custom command and reports success, failure or a
 * duplicate.
 */
package recorder.usecase

import recorder.speechtotext.entity.CustomCommand

interface AddCustomCommand {

    suspend operator fun invoke(command: CustomCommand): Output

    sealed class Output {
        data object Error : Output()
        data object Success : Output()
        data object CommandAlreadyExists : Output()
    }
}
