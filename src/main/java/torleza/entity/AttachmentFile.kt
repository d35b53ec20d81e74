/*
 * Pairs an attachment's metadata with its file and an optional thumbnail file.
 */
package torleza.entity

import util.io.File

data class AttachmentFile(
	val attachment: Attachment,
	val file: File,
	val thumbnail: File? = null,
)
