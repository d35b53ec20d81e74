package com.lansalix.speechlive.sqldelight

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

/**
 * Queries on the attachment table of AttachmentEntity rows. Only originalId may be null; it points
 * a working-copy attachment at the attachment it was copied from.
 */
interface AttachmentQueries : Transacter {
  /**
   * Returns the attachments of one dictation, handing each row's columns to the mapper in table
   * order.
   */
  fun <T : Any> selectByDictationId(dictationId: String, mapper: (
    id: String,
    dictationId: String,
    name: String,
    sizeBytes: Long,
    originalFileHash: String,
    createdMillisecondsUtc: Long,
    uploadedMillisecondsUtc: Long,
    lastModifiedMillisecondsUtc: Long,
    mimeType: String,
    categoryId: String,
    createdByUserId: String,
    modifiedByUserId: String,
    originalId: String?
  ) -> T): Query<T>

  /**
   * AttachmentEntity form of selectByDictationId.
   */
  fun selectByDictationId(dictationId: String): Query<AttachmentEntity>

  /**
   * Attachments of one dictation, newest lastModifiedMillisecondsUtc first.
   */
  fun <T : Any> selectOrderedByLastModifiedDescending(dictationId: String, mapper: (
    id: String,
    dictationId: String,
    name: String,
    sizeBytes: Long,
    originalFileHash: String,
    createdMillisecondsUtc: Long,
    uploadedMillisecondsUtc: Long,
    lastModifiedMillisecondsUtc: Long,
    mimeType: String,
    categoryId: String,
    createdByUserId: String,
    modifiedByUserId: String,
    originalId: String?
  ) -> T): Query<T>

  /**
   * AttachmentEntity form of selectOrderedByLastModifiedDescending.
   */
  fun selectOrderedByLastModifiedDescending(dictationId: String): Query<AttachmentEntity>

  /**
   * Looks up one attachment by its id.
   */
  fun <T : Any> selectById(id: String, mapper: (
    id: String,
    dictationId: String,
    name: String,
    sizeBytes: Long,
    originalFileHash: String,
    createdMillisecondsUtc: Long,
    uploadedMillisecondsUtc: Long,
    lastModifiedMillisecondsUtc: Long,
    mimeType: String,
    categoryId: String,
    createdByUserId: String,
    modifiedByUserId: String,
    originalId: String?
  ) -> T): Query<T>

  /**
   * AttachmentEntity form of selectById.
   */
  fun selectById(id: String): Query<AttachmentEntity>

  /**
   * Attachments whose originalId matches the given value; null finds the originals.
   */
  fun <T : Any> selectByOriginalAttachmentId(originalId: String?, mapper: (
    id: String,
    dictationId: String,
    name: String,
    sizeBytes: Long,
    originalFileHash: String,
    createdMillisecondsUtc: Long,
    uploadedMillisecondsUtc: Long,
    lastModifiedMillisecondsUtc: Long,
    mimeType: String,
    categoryId: String,
    createdByUserId: String,
    modifiedByUserId: String,
    originalId: String?
  ) -> T): Query<T>

  /**
   * AttachmentEntity form of selectByOriginalAttachmentId.
   */
  fun selectByOriginalAttachmentId(originalId: String?): Query<AttachmentEntity>

  /**
   * Updates the row with this id, or inserts it when there is none. The id comes last.
   */
  fun upsertAttachment(
    dictationId: String,
    name: String,
    sizeBytes: Long,
    originalFileHash: String,
    createdMillisecondsUtc: Long,
    uploadedMillisecondsUtc: Long,
    lastModifiedMillisecondsUtc: Long,
    mimeType: String,
    categoryId: String,
    createdByUserId: String,
    modifiedByUserId: String,
    originalId: String?,
    id: String
  )

  /**
   * Deletes the attachment row with this id.
   */
  fun deleteById(id: String)
}
