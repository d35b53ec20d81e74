/*
 * Orders attachments so that transcriptions come before every other category, and each part is
 * sorted by ascending last-modified time. For example, an image at 10 and a transcription at 50
 * sort as transcription first, then image. sortedWith is stable, so ties keep their input order.
 */
package valvitro.usecase

import torleza.entity.AttachmentFile
import torleza.entity.DictationFileCategory
import torleza.usecase.SortAttachmentFiles

class SortAttachmentFilesForPropertiesView: SortAttachmentFiles {

    override fun invoke(attachmentFiles: List<AttachmentFile>): List<AttachmentFile> =
        attachmentFiles.sortedWith(
            compareBy(
                { if (it.attachment.category == DictationFileCategory.TRANSCRIPTION) 1 else 2 },
                { it.attachment.lastModifiedMillisecondsUtc }
            )
        )
}
