/*
 * Contract that suspends to supply the current audio settings.
 */
package recorder.usecase

import util.audio.AudioSettings

interface GetCurrentAudioSettings {

    suspend operator fun invoke(): AudioSettings
}
