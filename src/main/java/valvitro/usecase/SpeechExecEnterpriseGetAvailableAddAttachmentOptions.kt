/*
 * Returns a one-element list holding IMAGE whatever attachments already exist, so the existing
 * list is never read, even when it is empty.
 */
package valvitro.usecase

import torleza.entity.AttachmentFile
import valvitro.entity.AddAttachmentOption

/**
 * SpeechExec Enterprise takes images only: videos are not offered there.
 */
class SpeechExecEnterpriseGetAvailableAddAttachmentOptions : GetAvailableAddAttachmentOptions {

    override suspend operator fun invoke(existingAttachments: List<AttachmentFile>): List<AddAttachmentOption> =
        listOf(AddAttachmentOption.IMAGE)
}
