/*
 * Suspending contract mapping a list of attachment files to decrypted ones.
 */
package torleza.usecase

import torleza.entity.AttachmentFile

interface DecryptAttachments {
    suspend operator fun invoke(attachments: List<AttachmentFile>): List<AttachmentFile>
}
