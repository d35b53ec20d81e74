/*
 * Stamps a dictation with its new audio duration and the current UTC time, saves it with
 * update-or-add, and returns the copy that was saved.
 */
package recorder.usecase

import torleza.entity.Dictation
import torleza.repository.DictationRepository
import util.time.TimeProvider

class DefaultUpdateDictationOnAudioChange(
    private val dictationRepository: DictationRepository,
    private val timeProvider: TimeProvider,
) : UpdateDictationOnAudioChange {
    override suspend operator fun invoke(dictation: Dictation, newDuration: Long): Dictation {
        val dictationToSend = dictation.copy(
            durationMilliseconds = newDuration,
            lastModifiedMillisecondsUtc = timeProvider.millisecondsUtc,
        )
        dictationRepository.updateOrAddDictation(dictationToSend)
        return dictationToSend
    }
}
