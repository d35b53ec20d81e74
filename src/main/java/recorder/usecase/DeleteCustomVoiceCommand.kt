/*
 * Contract for removing a custom voice command by id, reporting success.
 */
package recorder.usecase

interface DeleteCustomVoiceCommand {

    suspend operator fun invoke(commandId: String): Boolean
}
