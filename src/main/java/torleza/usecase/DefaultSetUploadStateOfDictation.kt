/*
 * Copies the upload state from the upload queue onto each matching dictation, looking each one up
 * by id.
 */
package torleza.usecase

import torleza.entity.Dictation
import torleza.repository.UploadQueueRepository

class DefaultSetUploadStateOfDictation(private val uploadQueueRepository: UploadQueueRepository) :
    SetUploadStateOfDictation {
    override suspend operator fun invoke(dictations: List<Dictation>): List<Dictation> {
        for (dictation in dictations) {
            val queuedDictation = uploadQueueRepository.getQueuedDictationById(dictation.id)
            // Dictations not found in the queue keep their current state; the passed objects are
            // changed in place and the same list is returned.
            if (queuedDictation != null) {
                dictation.uploadState = queuedDictation.uploadState
            }
        }

        return dictations
    }
}
