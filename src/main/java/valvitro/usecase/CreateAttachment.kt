/*
 * Suspending contract taking a dictation id, file and category, answering with a sealed Output.
 */
package valvitro.usecase

import torleza.entity.AttachmentFile
import torleza.entity.DictationFileCategory
import util.io.File

interface CreateAttachment {
    suspend operator fun invoke(dictationId: String, file: File, category: DictationFileCategory): Output

    sealed class Output {
        /**
         * Unlike the error outcomes here, carries an AttachmentFile.
         */
        data class Success(
            val attachmentFile: AttachmentFile,
        ) : Output()

        object UnexpectedError : Output()

        object FileSystemError : Output()
    }

}
