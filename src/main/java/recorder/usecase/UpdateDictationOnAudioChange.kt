/*
 * Contract that returns a Dictation updated for a new audio duration.
 */
package recorder.usecase

import torleza.entity.Dictation

interface UpdateDictationOnAudioChange {
    suspend operator fun invoke(
        dictation: Dictation,
        newDuration: Long,
    ): Dictation
}
