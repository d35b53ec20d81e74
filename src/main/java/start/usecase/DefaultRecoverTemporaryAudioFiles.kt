/*
 * Restores temporary audio files: each child of the app temp directory whose name matches a
 * working copy's audio file name is moved to that copy's audio file path, and unmatched files stay
 * where they are.
 */
package start.usecase

import torleza.repository.DictationFilesRepository
import torleza.repository.DictationRepository
import util.io.Directory
import util.log.Logger

class DefaultRecoverTemporaryAudioFiles(
    private val dictationRepository: DictationRepository,
    private val dictationFilesRepository: DictationFilesRepository,
    private val appTmpDirectory: Directory,
    private val logger: Logger
): RecoverTemporaryAudioFiles {
    override suspend fun invoke() {
        val workingCopies = dictationRepository.getWorkingCopies()
        for (tmpFile in appTmpDirectory.children) {
            val workingCopy = workingCopies.firstOrNull { it.audioFileName == tmpFile.name }
            if (workingCopy != null) {
                val dstFile = dictationFilesRepository.getAudioFile(workingCopy)
                val dstFilePath = dstFile.absolutePath
                logger.i("recovering temporary audio file: $dstFilePath")
                // The destination is cleared first so the temporary file takes its place.
                dstFile.delete()
                tmpFile.move(dstFilePath)
            }
        }
    }
}
