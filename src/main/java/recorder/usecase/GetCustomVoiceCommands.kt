/*
 * Contract returning the custom voice commands for one language code.
 */
package recorder.usecase

import recorder.speechtotext.entity.CustomCommand

interface GetCustomVoiceCommands {

    suspend operator fun invoke(languageCode: String): List<CustomCommand>

}
