/*
 * Declares a non-suspending use case that maps attachment files to a returned list.
 */
package torleza.usecase

import torleza.entity.AttachmentFile

interface SortAttachmentFiles {

    operator fun invoke(attachmentFiles: List<AttachmentFile>): List<AttachmentFile>
}
