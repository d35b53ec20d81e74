/*
 * Declares a suspending use case that renames a dictation's audio file and returns either the
 * updated records or one of two failure kinds.
 */
package torleza.usecase

import torleza.entity.AttachmentFile
import torleza.entity.Dictation

interface RenameDictationAudioFile {

    suspend operator fun invoke(
            dictation: Dictation,
            newName: String
    ): Output

    sealed class Output {
        data class Success(
                val updatedDictation: Dictation,
                val updatedAudioAttachmentFile: AttachmentFile,
                val updatedTranscriptionAttachmentFile: AttachmentFile? = null
        ) : Output()

        object FileSystemError : Output()
        object UnexpectedError : Output()
    }
}
