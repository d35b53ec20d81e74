/*
 * Contract for removing an attachment, reporting either success or a file-system failure.
 */
package valvitro.usecase

import torleza.entity.Attachment

interface DeleteAttachment {

    suspend operator fun invoke(attachment: Attachment): Output

    sealed class Output {
        object Success : Output()
        object FileSystemError : Output()
    }
}
