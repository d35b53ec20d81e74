/*
 * Kinds an attachment limit can name; there is no document kind here.
 */
package valvitro.entity

enum class AttachmentType {
    VIDEO, IMAGE
}
