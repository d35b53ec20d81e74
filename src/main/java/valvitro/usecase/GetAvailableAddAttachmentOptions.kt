/*
 * Contract for listing which attachment kinds may be added, with wildcard MIME types for images
 * and videos.
 */
package valvitro.usecase

import torleza.entity.AttachmentFile
import valvitro.entity.AddAttachmentOption

interface GetAvailableAddAttachmentOptions {

    suspend operator fun invoke(
        existingAttachments: List<AttachmentFile>
    ): List<AddAttachmentOption>

    companion object {
        val imageMime = "image/*"
        val videoMime = "video/*"
    }
}
