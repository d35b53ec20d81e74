package recorder.usecase

import torleza.entity.Dictation
import torleza.repository.DictationFilesRepository
import util.io.File
import util.log.Logger

class DefaultMoveTempFileToWorkingCopy(
    private val dictationFilesRepository: DictationFilesRepository,
    val logger: Logger
) : MoveTempFileToWorkingCopy {
    /**
     * Replaces the dictation's audio file with the decrypted file. When no audio file exists at
     * the destination, nothing is moved.
     */
    override suspend fun invoke(decryptedFile: File, dictation: Dictation) {
        logger.i("decrypt file at ${decryptedFile.absolutePath} with size ${decryptedFile.sizeBytes}")
        val destinationFile = dictationFilesRepository.getAudioFile(dictation)
        if (destinationFile.exists) {
            val destinationPath = destinationFile.absolutePath
            val decryptedPath = decryptedFile.absolutePath
            // Deleting when both paths match would remove the only copy of the audio.
            if (destinationPath != decryptedPath) {
                // delete old file
                destinationFile.delete()
                // then move file
                decryptedFile.move(destinationPath)
            }
            // else: old and new destination is the same,
            // there is no need for moving here
        }
    }
}
