/*
 * Holds one attachment record tied to a dictation through dictationId, with its size and
 * millisecond timestamps as Long values, and prints as a multi-line block.
 */
package com.lansalix.speechlive.sqldelight

data class AttachmentEntity (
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
  val originalId: String?
) {
   /**
    * trimMargin strips each line's leading space and the | prefix, giving one field per line, and
    * a null originalId prints as null.
    */
   override fun toString(): String = """
  |AttachmentEntity [
  |  id: $id
  |  dictationId: $dictationId
  |  name: $name
  |  sizeBytes: $sizeBytes
  |  originalFileHash: $originalFileHash
  |  createdMillisecondsUtc: $createdMillisecondsUtc
  |  uploadedMillisecondsUtc: $uploadedMillisecondsUtc
  |  lastModifiedMillisecondsUtc: $lastModifiedMillisecondsUtc
  |  mimeType: $mimeType
  |  categoryId: $categoryId
  |  createdByUserId: $createdByUserId
  |  modifiedByUserId: $modifiedByUserId
  |  originalId: $originalId
  |]
  """.trimMargin()
};
