/*
 * Puts a decrypted working file back as a dictation's stored audio and then re-encrypts it.
 * Nothing happens when the dictation has no existing audio file.
 */
package recorder.usecase

import torleza.entity.Dictation
import torleza.repository.DictationFilesRepository
import util.io.File
import util.log.Logger

class DefaultEncryptTempAudio(
    private val dictationFilesRepository: DictationFilesRepository,
    private val encryptFile: EncryptFile,
    val logger: Logger
) : EncryptTempAudio {

    override suspend operator fun invoke(decryptedFile: File, dictation: Dictation) {
        // Replace original audio file with decrypted file, if needed
        logger.i("decrypt file at ${decryptedFile.absolutePath} with size ${decryptedFile.sizeBytes}")
        val audioFile = dictationFilesRepository.getAudioFile(dictation)
        if (audioFile.exists) {
            val path: String = audioFile.absolutePath
            // When the decrypted file already is the stored file, only re-encryption is needed.
            // Otherwise the old file is deleted and replaced by moving the decrypted file.
            if (path != decryptedFile.absolutePath) {
                audioFile.delete()
                decryptedFile.move(path)
            }
            encryptFile(audioFile)
        }
    }
}
