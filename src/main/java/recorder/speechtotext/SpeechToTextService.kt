/*
 * Declares the contract for a speech-to-text backend that combines a streaming recognition session
 * with request-style calls for commands, languages, vocabulary and custom commands. The session
 * moves through a State machine and reports each step and each result to registered listeners.
 * Request calls return Either, with the value on the left and an ApiError on the right.
 */
package recorder.speechtotext

import torleza.entity.SpeechRecognitionLanguage
import recorder.speechtotext.entity.CustomCommand
import recorder.speechtotext.entity.RecognizedText
import recorder.speechtotext.entity.SpeechToTextCommandList
import util.Either
import util.network.ApiError

@Suppress("KDocMissingDocumentation")
interface SpeechToTextService {

    enum class State {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        STARTING_RECOGNITION,
        RECOGNIZING,
        ;

        /**
         * A normal session runs DISCONNECTED, CONNECTING, CONNECTED, STARTING_RECOGNITION,
         * RECOGNIZING and back to CONNECTED. Every state except DISCONNECTED can drop straight to
         * DISCONNECTED, and DISCONNECTED can only go to CONNECTING.
         */
        val transitionsTo: Set<State>
            get() = when (this) {
                DISCONNECTED -> setOf(CONNECTING)
                CONNECTING -> setOf(DISCONNECTED, CONNECTED)
                CONNECTED -> setOf(DISCONNECTED, STARTING_RECOGNITION)
                STARTING_RECOGNITION -> setOf(DISCONNECTED, CONNECTED, RECOGNIZING)
                RECOGNIZING -> setOf(DISCONNECTED, CONNECTED)
            }
    }

    interface Listener {
        fun onConnectionStarted()

        /**
         * Called with the state before and after each change, so from and to describe one step of
         * transitionsTo.
         */
        fun onRecognitionStateChanged(from: State, to: State)

        fun onRecognized(result: RecognizedText)

        fun onRecognitionError()
    }

    /**
     * Adds listener to listener list.
     */
    fun addSttListener(listener: Listener)

    /**
     * Removes listener from the listener list.
     */
    fun removeSttListener(listener: Listener)

    /**
     * Returns the max size of the audio chunk in bytes.
     */
    val maxAudioChunkSize: Int

    /**
     * Returns the full command catalogue grouped into categories for one language.
     */
    suspend fun getCommands(userId: String, languageCode: String): Either<SpeechToTextCommandList, ApiError>

    val state: State

    suspend fun getSupportedLanguages(userId: String): Either<List<SpeechRecognitionLanguage>, ApiError>

    /**
     * Returns a second language list kept apart from getSupportedLanguages.
     */
    suspend fun getSupportedNuanceLanguages(userId: String): Either<List<SpeechRecognitionLanguage>, ApiError>

    suspend fun connect(userId: String)

    /**
     * The sample rate describes the audio that will follow through sendAudio.
     */
    suspend fun startRecognition(dictationId: String, sampleRate: Int, language: SpeechRecognitionLanguage)

    /**
     * Each chunk should not exceed maxAudioChunkSize bytes.
     */
    suspend fun sendAudio(chunk: ByteArray)

    suspend fun stopRecognition()

    suspend fun disconnect()

    /**
     * Vocabulary is scoped by user, subscription and language together.
     */
    suspend fun getVocabulary(userId: String, subscriptionId: String, languageCode: String): Either<List<String>, ApiError>

    /**
     * Takes the whole word list for that scope rather than single additions.
     */
    suspend fun updateVocabulary(userId: String, subscriptionId: String, languageCode: String, vocabularyList: List<String>): Either<Unit, ApiError>

    suspend fun getCustomCommands(userId: String, languageCode: String): Either<List<CustomCommand>, ApiError>

    /**
     * Returns the stored command, whereas updating or deleting returns only success or an
     * ApiError.
     */
    suspend fun addCustomCommand(userId: String, command: CustomCommand): Either<CustomCommand, ApiError>

    suspend fun updateCustomCommand(userId: String, command: CustomCommand): Either<Unit, ApiError>

    suspend fun deleteCustomCommand(userId: String, commandId: String): Either<Unit, ApiError>
}
