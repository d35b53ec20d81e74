package torleza.entity

/**
 * Links a client-chosen file URI to a slot id.
 */
data class AttachmentSlot(
	/**
	 * A file URI in a format chosen by the client.
	 */
	val uri: String,
	val slotId: String,
)
