/*
 * Caps how many attachments of one kind, image or video, are allowed.
 */
package valvitro.entity

data class AttachmentLimit(
    val limit: Int,
    val attachmentType: AttachmentType
)
