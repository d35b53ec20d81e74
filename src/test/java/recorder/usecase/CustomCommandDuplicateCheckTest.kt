/*
 * Tests the duplicate-name checks of SpeechLiveAddCustomCommand and
 * SpeechLiveUpdateCustomVoiceCommand against a SpeechToTextService fake. Both use cases read the
 * user's existing commands first and compare names without regard to case; when the list can't be
 * read they send anyway and treat a 409 from the server as a duplicate. The fake answers the
 * custom command reads and writes as configured and records every command it is asked to add or
 * update, while its other members return a NetworkError or do nothing.
 */
package recorder.usecase

import kotlinx.coroutines.runBlocking
import login.entity.User
import org.junit.Assert.assertEquals
import org.junit.Test
import recorder.speechtotext.SpeechToTextService
import recorder.speechtotext.entity.CustomCommand
import recorder.speechtotext.entity.SpeechToTextCommandList
import torleza.entity.SpeechRecognitionLanguage
import util.Either
import util.Failure
import util.Success
import util.log.SilentLogger
import util.network.ApiError
import util.network.ClientError
import util.network.NetworkError
import util.network.ServerError

class CustomCommandDuplicateCheckTest {

    private val user = User("author@example.invalid", "user-1", "eu", emptyList(), 1, "", "Author", "", false, "", true, "speechlive")

    /** Answers the command list and the write calls as told, and keeps what was sent. */
    private class Service(
        val existing: Either<List<CustomCommand>, ApiError>,
        val writeResult: Either<Unit, ApiError> = Success(Unit),
    ) : SpeechToTextService {
        val sent = mutableListOf<CustomCommand>()
        override val maxAudioChunkSize = 0
        override val state = SpeechToTextService.State.DISCONNECTED
        override fun addSttListener(listener: SpeechToTextService.Listener) {}
        override fun removeSttListener(listener: SpeechToTextService.Listener) {}
        override suspend fun getCommands(userId: String, languageCode: String): Either<SpeechToTextCommandList, ApiError> = Failure(NetworkError())
        override suspend fun getSupportedLanguages(userId: String): Either<List<SpeechRecognitionLanguage>, ApiError> = Failure(NetworkError())
        override suspend fun getSupportedNuanceLanguages(userId: String): Either<List<SpeechRecognitionLanguage>, ApiError> = Failure(NetworkError())
        override suspend fun connect(userId: String) {}
        override suspend fun startRecognition(dictationId: String, sampleRate: Int, language: SpeechRecognitionLanguage) {}
        override suspend fun sendAudio(chunk: ByteArray) {}
        override suspend fun stopRecognition() {}
        override suspend fun disconnect() {}
        override suspend fun getVocabulary(userId: String, subscriptionId: String, languageCode: String): Either<List<String>, ApiError> = Failure(NetworkError())
        override suspend fun updateVocabulary(userId: String, subscriptionId: String, languageCode: String, vocabularyList: List<String>): Either<Unit, ApiError> = Failure(NetworkError())
        override suspend fun getCustomCommands(userId: String, languageCode: String) = existing
        override suspend fun addCustomCommand(userId: String, command: CustomCommand): Either<CustomCommand, ApiError> {
            sent += command
            // An add answers the command with the id new on success and passes a failure's error
            // through unchanged.
            return when (writeResult) {
                is Success -> Success(command.copy(commandId = "new"))
                is Failure -> Failure(writeResult.error)
            }
        }
        override suspend fun updateCustomCommand(userId: String, command: CustomCommand): Either<Unit, ApiError> {
            sent += command
            return writeResult
        }
        override suspend fun deleteCustomCommand(userId: String, commandId: String): Either<Unit, ApiError> = Success(Unit)
    }

    /**
     * The command has no id, and its name differs from existing command 1 only in case.
     */
    private val newLine = CustomCommand(true, null, "en-US", "New Line", "\n")
    private val existing = listOf(CustomCommand(true, "1", "en-US", "new line", "\n"), CustomCommand(true, "2", "en-US", "full stop", "."))

    private fun add(service: Service) = runBlocking { SpeechLiveAddCustomCommand(service, { user }, SilentLogger)(newLine) }

    private fun update(service: Service, command: CustomCommand) =
        runBlocking { SpeechLiveUpdateCustomVoiceCommand({ user }, service, SilentLogger)(command) }

    @Test
    fun addingANameThatExistsInAnotherCaseIsRefusedWithoutSending() {
        val service = Service(Success(existing))
        // New Line matches new line ignoring case, so the add stops before calling the service and
        // nothing is sent.
        assertEquals(AddCustomCommand.Output.CommandAlreadyExists, add(service))
        assertEquals(emptyList<CustomCommand>(), service.sent)
    }

    @Test
    fun whenTheListCannotBeReadTheServerDecidesAndAConflictMeansADuplicate() {
        // A NetworkError reading the list lets the add go to the server: success gives Success, a
        // 409 ClientError becomes CommandAlreadyExists and a 500 ServerError becomes Error.
        assertEquals(AddCustomCommand.Output.Success, add(Service(Failure(NetworkError()))))
        assertEquals(AddCustomCommand.Output.CommandAlreadyExists, add(Service(Failure(NetworkError()), Failure(ClientError(409)))))
        assertEquals(AddCustomCommand.Output.Error, add(Service(Failure(NetworkError()), Failure(ServerError(500)))))
    }

    @Test
    fun updatingACommandIgnoresItsOwnNameButNotAnotherOnes() {
        // Same id 1 with only the name's case and the active flag changed, so the only name match
        // is the command itself.
        val renamedOwn = existing[0].copy(command = "New Line", active = false)
        val service = Service(Success(existing))
        // The command's own entry is skipped in the comparison, so the update is sent as given.
        assertEquals(UpdateCustomVoiceCommand.Output.Success, update(service, renamedOwn))
        assertEquals(listOf(renamedOwn), service.sent)

        // Command 2 renamed to NEW LINE collides with command 1's name in another case and is
        // refused.
        assertEquals(UpdateCustomVoiceCommand.Output.CommandAlreadyExists, update(Service(Success(existing)), existing[1].copy(command = "NEW LINE")))
        // With an empty list no local duplicate is found, so the server's 409 alone yields
        // CommandAlreadyExists.
        assertEquals(UpdateCustomVoiceCommand.Output.CommandAlreadyExists, update(Service(Success(emptyList()), Failure(ClientError(409))), renamedOwn))
    }
}
