package torleza.usecase

import torleza.entity.Dictation
import torleza.repository.DictationFilesRepository
import recorder.usecase.DecryptFile
import recorder.usecase.EncryptFile
import util.analytics.error.ErrorReporter
import util.io.File
import util.log.Logger

/*
When the dictation's audio file is missing, looks for a file with a .wav extension
in the dictation directory and moves it back to the expected audio file name.
 */
internal class DefaultFixWrongNamedAudioFile(
    private val encryptFile: EncryptFile,
    private val decryptFile: DecryptFile,
    private val dictationFilesRepository: DictationFilesRepository,
    private val errorReporter: ErrorReporter,
    private val logger: Logger
) : FixWrongNamedAudioFile {

    override suspend fun invoke(dictation: Dictation): FixWrongNamedAudioFile.Output {
        val dictationAudioFile = dictationFilesRepository.getAudioFile(dictation)

        if (dictationAudioFile.exists) return FixWrongNamedAudioFile.Output.Success

        logger.w("dictation: $dictation has missing audio file ")

        // in case the audio file is missing, loop over all files inside the folder
        // and check if there's a file with wav extension
        val renamedAudioFile = dictationFilesRepository.getDictationFilesDirectory(dictation.id).children.filterIsInstance<File>().firstOrNull {
            // The first child whose name ends in ".wav" is taken; a name with no dot never matches
            // because the whole name is compared.
            it.name.substringAfterLast(".") == "wav"
        } ?: run {
            logger.w("couldn't find a renamed file in dictation directory")
            return FixWrongNamedAudioFile.Output.Unavailable
        }

        logger.w("renamed audio file found ${renamedAudioFile.name}")

        // we found a file, try to decrypt it, rename and encrypt it again
        val decryptedRenamedFile = decryptFile(renamedAudioFile)

        // A failed decryption yields null and is treated as a failed move.
        val isRenamed = decryptedRenamedFile?.move(dictationAudioFile.absolutePath) ?: false

        // The decrypted file now sits at the expected audio path and is encrypted in place there.
        if (isRenamed) {

            // encrypt it back
            encryptFile(decryptedRenamedFile!!)

            // the result of the deletion is not checked
            renamedAudioFile.delete()

            logger.w("renamed file is renamed back to original name")
            return FixWrongNamedAudioFile.Output.Success
        }

        logger.e("renamed file couldn't return back to original name")
        // Reported because the file was found but could not be restored, unlike the case where no
        // candidate exists.
        errorReporter.report("rename/move didn't work for the file $decryptedRenamedFile to the $dictationAudioFile")
        return FixWrongNamedAudioFile.Output.Unavailable
    }
}
