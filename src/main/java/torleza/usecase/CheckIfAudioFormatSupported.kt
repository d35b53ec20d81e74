package torleza.usecase

import torleza.entity.Dictation

/**
 * Note: This does not mean that the format is not encoded with a different unsupported codec
 */
interface CheckIfAudioFormatSupported {
    /**
     * A true result covers only the container format, not the codec inside it.
     */
    suspend operator fun invoke(dictation: Dictation): Boolean
}
