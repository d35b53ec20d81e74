/*
 * Contract for a suspending fetch of the voice command list for one language code.
 */
package recorder.usecase

import recorder.speechtotext.entity.SpeechToTextCommandList

interface GetVoiceCommands {
    suspend operator fun invoke(languageCode: String): SpeechToTextCommandList
}
