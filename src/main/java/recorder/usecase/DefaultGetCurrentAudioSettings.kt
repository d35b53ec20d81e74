/*
 * Returns the same constant WAV linear PCM audio settings on every call, without reading any
 * stored or device state.
 */
package recorder.usecase

import util.audio.AudioSettings
import util.audio.AudioType
import util.audio.WavFormat

class DefaultGetCurrentAudioSettings : GetCurrentAudioSettings {

    override suspend operator fun invoke(): AudioSettings {
        // The arguments are positional, so their order must match the AudioSettings constructor.
        return AudioSettings(
            AudioType.WAV,
            WavFormat.LINEAR_PCM,
            1,
            16000,
            16,
            256000,
            2
        )
    }
}
