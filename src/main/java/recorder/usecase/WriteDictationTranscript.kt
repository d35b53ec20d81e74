/*
 * Contract for writing transcript text to a dictation, optionally appending. Success carries the
 * dictation and the attachment file; failures are either file-system or unexpected errors.
 */
package recorder.usecase

import torleza.entity.AttachmentFile
import torleza.entity.Dictation

interface WriteDictationTranscript {
    suspend operator fun invoke(
        dictation: Dictation,
        text: String,
        append: Boolean,
    ): Output

    sealed class Output {
        data class Success(val dictation: Dictation, val file: AttachmentFile) : Output()
        object FileSystemError : Output()
        object UnexpectedError : Output()
    }
}
