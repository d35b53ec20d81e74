/*
 * Contract for producing a previewable attachment file, or null when none can be produced.
 */
package valvitro.usecase

import torleza.entity.AttachmentFile

interface GetAttachmentFileForPreview {

    suspend operator fun invoke(
        attachment: AttachmentFile
    ): AttachmentFile?

    companion object {
        val mdFileMimeType = "text/markdown"
    }
}
