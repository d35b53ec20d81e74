/*
 * Returns a playable copy of a dictation's audio. It looks up the stored file and returns null if
 * that file is missing. It reuses a same-named file in the temporary directory when that file is
 * not older than the source, and otherwise decrypts the stored file.
 */
package player.usecase

import torleza.entity.Dictation
import torleza.repository.DictationFilesRepository

import recorder.usecase.DecryptFile

import util.io.Directory
import util.io.File
import util.log.Logger

internal class DefaultGetDictationAudioFile(
    private val dictationFilesRepository: DictationFilesRepository,
    private val decryptFile: DecryptFile,
    private val tmpFilesDirectory: Directory,
    val logger: Logger
) : GetDictationAudioFile {

    override suspend operator fun invoke(dictation: Dictation): File? {
        logger.i("Getting audio file for dictation ${dictation.id}")

        val audioFile = dictationFilesRepository.getAudioFile(dictation)

        if (!audioFile.exists) {
            logger.e("Audio file at path doesn't exist: ${audioFile.absolutePath}")
            return null
        } else {
            logger.i("Found audio file ${audioFile.absolutePath}")
        }

        val destination = tmpFilesDirectory.childFile(audioFile.name)

        // The cached copy is reused when its modification time is at or after the source's. For
        // example, a source at 1000 ms and a copy at 1200 ms means no new decryption.
        if (
            destination.exists &&
            (!destination.exists || audioFile.lastModifiedMillisecondsUtc <= destination.lastModifiedMillisecondsUtc)
        ) {
            logger.i("Already decrypted audio file ${audioFile.absolutePath}")
            return destination
        }

        val decryptedAudioFile = decryptFile(audioFile)
        logger.i("Newly decrypted audio file ${decryptedAudioFile?.absolutePath}")

        return decryptedAudioFile
    }
}
