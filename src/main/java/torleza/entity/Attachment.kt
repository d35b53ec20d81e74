/*
 * Metadata for one file attached to a dictation: its size, hash, MIME type, creator and modifier
 * ids, and millisecond UTC timestamps.
 */
package torleza.entity

data class Attachment(
	val id: String,
	val dictationId: String,
	val name: String,
	val sizeBytes: Long,
	val originalFileHash: String,
	val createdMillisecondsUtc: Long,
	val uploadedMillisecondsUtc: Long,
	val lastModifiedMillisecondsUtc: Long,
	val mimeType: String,
	val categoryId: String,
	val createdByUserId: String,
	val modifiedByUserId: String,
	val originalId: String? = null,
)
{
	/**
	 * Not stored; it is resolved from categoryId through DictationFileCategory.fromId on every
	 * read.
	 */
	val category: DictationFileCategory
		get() = DictationFileCategory.fromId(categoryId)
}
