/*
 * Suspending check over attachment files, shaped the same as the image limit check.
 */
package valvitro.usecase

import torleza.entity.AttachmentFile
import valvitro.entity.AttachmentLimit

interface CheckVideoAttachmentLimit {
    suspend operator fun invoke(attachments: List<AttachmentFile>): Output

    sealed class Output {
        /**
         * Unlike its sibling outcomes here, carries an AttachmentLimit.
         */
        data class LimitReached(
            val attachmentLimit: AttachmentLimit,
        ) : Output()

        object UserNotAuthenticated : Output()

        object LimitNotReached : Output()
    }
}
