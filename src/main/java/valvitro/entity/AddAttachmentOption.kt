package valvitro.entity

/**
 * Represents one of the options to add attachments to a dictation:
 * documents, images or videos.
 */
sealed class AddAttachmentOption {
    object IMAGE : AddAttachmentOption()
    object VIDEO : AddAttachmentOption()
    object DOCUMENT : AddAttachmentOption()
}
