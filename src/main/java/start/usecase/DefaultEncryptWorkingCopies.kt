/*
 * Goes through the working copies from DictationRepository and encrypts, through
 * EncryptionProvider, each audio file that exists and is not yet encrypted. It logs each
 * unencrypted file it finds.
 */
package start.usecase

import torleza.repository.DictationFilesRepository
import torleza.repository.DictationRepository
import util.encryption.EncryptionProvider
import util.log.Logger

class DefaultEncryptWorkingCopies(
  private val dictationRepository: DictationRepository,
  private val dictationFilesRepository: DictationFilesRepository,
  private val encryptionProvider: EncryptionProvider,
  private val logger: Logger
  ) : EncryptWorkingCopies {

  override suspend operator fun invoke() {
    dictationRepository.getWorkingCopies().forEach {
      val audioFile = dictationFilesRepository.getAudioFile(it)

      // Missing files are skipped, and the encryption check keeps a file from being encrypted
      // twice.
      if (audioFile.exists && !encryptionProvider.isFileEncrypted(audioFile)) {
        logger.i("unencrypted audio file found: $audioFile")
        encryptionProvider.encryptFile(audioFile)
      }
    }
  }
}
