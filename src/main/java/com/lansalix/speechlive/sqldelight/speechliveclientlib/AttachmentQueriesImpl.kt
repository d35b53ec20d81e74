/*
 * Implements the attachment queries over an SQLDelight SqlDriver: four reads (by dictation id, by
 * dictation id newest-modified first, by id, and by original attachment id), plus a delete and an
 * upsert. Each read has a generic form that turns every cursor row into a caller-chosen T, and an
 * AttachmentEntity form that passes the entity constructor as that mapper. Reads return lazy Query
 * objects whose execute runs the SQL again each time, and a Query that has listeners is held in
 * the matching list field. Both writes finish with notifyQueries over all four lists, so every
 * listened read is told its data may have changed.
 */
package com.lansalix.speechlive.sqldelight.speechliveclientlib

import com.lansalix.speechlive.sqldelight.AttachmentEntity
import com.lansalix.speechlive.sqldelight.AttachmentQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * Extending TransacterImpl gives notifyQueries and transactions on the same driver. database is
 * used only to reach the listener lists through database.attachmentQueries.
 */
internal class AttachmentQueriesImpl(
  private val database: SpeechLiveDbImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), AttachmentQueries {
  /**
   * Holds the selectByDictationId Query objects that currently have listeners. The copy-on-write
   * list lets notification iterate while queries add or remove themselves.
   */
  internal val selectByDictationId: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectOrderedByLastModifiedDescending, notified by both writes.
   */
  internal val selectOrderedByLastModifiedDescending: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectById, notified by both writes.
   */
  internal val selectById: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectByOriginalAttachmentId, notified by both writes.
   */
  internal val selectByOriginalAttachmentId: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Reads columns by position, so SELECT * must return them in this order: 0 id through 12
   * originalId. Columns 0 to 11 are unwrapped with !!, so a NULL in any of them throws when the
   * row is mapped; only column 12 may be null.
   */
  public override fun <T : Any> selectByDictationId(dictationId: String, mapper: (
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
  ) -> T): Query<T> = SelectByDictationIdQuery(dictationId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)
    )
  }

  /**
   * The lambda names its second parameter dictationId_ so it does not shadow the method's
   * dictationId argument; the row's own value is what reaches AttachmentEntity.
   */
  public override fun selectByDictationId(dictationId: String): Query<AttachmentEntity> =
      selectByDictationId(dictationId) { id, dictationId_, name, sizeBytes, originalFileHash,
      createdMillisecondsUtc, uploadedMillisecondsUtc, lastModifiedMillisecondsUtc, mimeType,
      categoryId, createdByUserId, modifiedByUserId, originalId ->
    AttachmentEntity(
      id,
      dictationId_,
      name,
      sizeBytes,
      originalFileHash,
      createdMillisecondsUtc,
      uploadedMillisecondsUtc,
      lastModifiedMillisecondsUtc,
      mimeType,
      categoryId,
      createdByUserId,
      modifiedByUserId,
      originalId
    )
  }

  /**
   * Same positional mapping as selectByDictationId; the only difference is that the SQL sorts the
   * rows.
   */
  public override fun <T : Any> selectOrderedByLastModifiedDescending(dictationId: String, mapper:
      (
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
  ) -> T): Query<T> = SelectOrderedByLastModifiedDescendingQuery(dictationId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)
    )
  }

  /**
   * Entity form of the sorted read; it keeps the row order the query returns.
   */
  public override fun selectOrderedByLastModifiedDescending(dictationId: String):
      Query<AttachmentEntity> = selectOrderedByLastModifiedDescending(dictationId) { id,
      dictationId_, name, sizeBytes, originalFileHash, createdMillisecondsUtc,
      uploadedMillisecondsUtc, lastModifiedMillisecondsUtc, mimeType, categoryId, createdByUserId,
      modifiedByUserId, originalId ->
    AttachmentEntity(
      id,
      dictationId_,
      name,
      sizeBytes,
      originalFileHash,
      createdMillisecondsUtc,
      uploadedMillisecondsUtc,
      lastModifiedMillisecondsUtc,
      mimeType,
      categoryId,
      createdByUserId,
      modifiedByUserId,
      originalId
    )
  }

  /**
   * Returns a Query whose list holds every row matching id, so callers read zero or more results
   * from it.
   */
  public override fun <T : Any> selectById(id: String, mapper: (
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
  ) -> T): Query<T> = SelectByIdQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)
    )
  }

  /**
   * The mapper parameter is named id_ because id is already the method argument.
   */
  public override fun selectById(id: String): Query<AttachmentEntity> = selectById(id) { id_,
      dictationId, name, sizeBytes, originalFileHash, createdMillisecondsUtc,
      uploadedMillisecondsUtc, lastModifiedMillisecondsUtc, mimeType, categoryId, createdByUserId,
      modifiedByUserId, originalId ->
    AttachmentEntity(
      id_,
      dictationId,
      name,
      sizeBytes,
      originalFileHash,
      createdMillisecondsUtc,
      uploadedMillisecondsUtc,
      lastModifiedMillisecondsUtc,
      mimeType,
      categoryId,
      createdByUserId,
      modifiedByUserId,
      originalId
    )
  }

  /**
   * originalId is nullable here. Passing null selects rows whose originalId is NULL rather than
   * matching nothing; see SelectByOriginalAttachmentIdQuery.
   */
  public override fun <T : Any> selectByOriginalAttachmentId(originalId: String?, mapper: (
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
  ) -> T): Query<T> = SelectByOriginalAttachmentIdQuery(originalId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)
    )
  }

  public override fun selectByOriginalAttachmentId(originalId: String?):
      Query<AttachmentEntity> = selectByOriginalAttachmentId(originalId) { id, dictationId, name,
      sizeBytes, originalFileHash, createdMillisecondsUtc, uploadedMillisecondsUtc,
      lastModifiedMillisecondsUtc, mimeType, categoryId, createdByUserId, modifiedByUserId,
      originalId_ ->
    AttachmentEntity(
      id,
      dictationId,
      name,
      sizeBytes,
      originalFileHash,
      createdMillisecondsUtc,
      uploadedMillisecondsUtc,
      lastModifiedMillisecondsUtc,
      mimeType,
      categoryId,
      createdByUserId,
      modifiedByUserId,
      originalId_
    )
  }

  /**
   * Deleting an id with no row changes nothing, but all four listener lists are still notified.
   */
  public override fun deleteById(id: String) {
    driver.execute(231370368, """DELETE FROM AttachmentEntity WHERE id = ?""", 1) {
          bindString(1, id)
        }
    notifyQueries(231370368, {database.attachmentQueries.selectByDictationId +
        database.attachmentQueries.selectOrderedByLastModifiedDescending +
        database.attachmentQueries.selectById +
        database.attachmentQueries.selectByOriginalAttachmentId})
  }

  /**
   * Performs an upsert in two statements. For an id that already has a row, the UPDATE rewrites
   * every other column and the INSERT OR IGNORE is skipped if its insert hits a constraint
   * conflict. For a new id, the UPDATE matches no rows and the INSERT adds one. The id parameter
   * comes last so that it lines up with the UPDATE's final placeholder.
   */
  public override fun upsertAttachment(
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
  ) {
    // id is bound to the thirteenth placeholder (the WHERE clause), and the other twelve columns
    // fill the SET list in order.
    driver.execute(-664888762, """
        |UPDATE AttachmentEntity
        |    SET
        |    dictationId = ?,
        |    name = ?,
        |    sizeBytes = ?,
        |    originalFileHash = ?,
        |    createdMillisecondsUtc = ?,
        |    uploadedMillisecondsUtc = ?,
        |    lastModifiedMillisecondsUtc = ?,
        |    mimeType = ?,
        |    categoryId = ?,
        |    createdByUserId = ?,
        |    modifiedByUserId = ?,
        |    originalId = ?
        |    WHERE id = ?
        """.trimMargin(), 13) {
          bindString(1, dictationId)
          bindString(2, name)
          bindLong(3, sizeBytes)
          bindString(4, originalFileHash)
          bindLong(5, createdMillisecondsUtc)
          bindLong(6, uploadedMillisecondsUtc)
          bindLong(7, lastModifiedMillisecondsUtc)
          bindString(8, mimeType)
          bindString(9, categoryId)
          bindString(10, createdByUserId)
          bindString(11, modifiedByUserId)
          // A null originalId binds SQL NULL, clearing the column on the updated row.
          bindString(12, originalId)
          bindString(13, id)
        }
    // Here id is bound first, so the binding indexes differ by one from those of the UPDATE above.
    driver.execute(-664888761, """
        |INSERT OR IGNORE INTO AttachmentEntity(
        |        id,
        |        dictationId,
        |        name,
        |        sizeBytes,
        |        originalFileHash,
        |        createdMillisecondsUtc,
        |        uploadedMillisecondsUtc,
        |        lastModifiedMillisecondsUtc,
        |        mimeType,
        |        categoryId,
        |        createdByUserId,
        |        modifiedByUserId,
        |        originalId
        |    )
        |    VALUES (
        |            ?,
        |            ?,
        |            ?,
        |            ?,
        |            ?,
        |            ?,
        |            ?,
        |            ?,
        |            ?,
        |            ?,
        |            ?,
        |            ?,
        |            ?
        |    )
        """.trimMargin(), 13) {
          bindString(1, id)
          bindString(2, dictationId)
          bindString(3, name)
          bindLong(4, sizeBytes)
          bindString(5, originalFileHash)
          bindLong(6, createdMillisecondsUtc)
          bindLong(7, uploadedMillisecondsUtc)
          bindLong(8, lastModifiedMillisecondsUtc)
          bindString(9, mimeType)
          bindString(10, categoryId)
          bindString(11, createdByUserId)
          bindString(12, modifiedByUserId)
          bindString(13, originalId)
        }
    // Runs after both statements so listeners re-query once, and only after the row is in its
    // final state.
    notifyQueries(-966053931, {database.attachmentQueries.selectByDictationId +
        database.attachmentQueries.selectOrderedByLastModifiedDescending +
        database.attachmentQueries.selectById +
        database.attachmentQueries.selectByOriginalAttachmentId})
  }

  /**
   * Keeps dictationId as a field so that every re-run of execute, such as after a notification,
   * binds the same argument.
   */
  private inner class SelectByDictationIdQuery<out T : Any>(
    public val dictationId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectByDictationId, mapper) {
    public override fun execute(): SqlCursor = driver.executeQuery(-153898236,
        """SELECT * FROM AttachmentEntity WHERE dictationId = ?""", 1) {
          bindString(1, dictationId)
        }

    public override fun toString(): String = "Attachment.sq:selectByDictationId"
  }

  private inner class SelectOrderedByLastModifiedDescendingQuery<out T : Any>(
    public val dictationId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectOrderedByLastModifiedDescending, mapper) {
    /**
     * Rows come back newest-modified first: rows with lastModifiedMillisecondsUtc of 100, 300 and
     * 200 are returned as 300, 200, 100. Equal values have no defined order.
     */
    public override fun execute(): SqlCursor = driver.executeQuery(666993084,
        """SELECT * FROM AttachmentEntity WHERE dictationId = ?
        |ORDER BY lastModifiedMillisecondsUtc DESC""".trimMargin(), 1) {
          bindString(1, dictationId)
        }

    public override fun toString(): String = "Attachment.sq:selectOrderedByLastModifiedDescending"
  }

  /**
   * Holds the id for re-execution, like the other query classes.
   */
  private inner class SelectByIdQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectById, mapper) {
    public override fun execute(): SqlCursor = driver.executeQuery(1105792337,
        """SELECT * FROM AttachmentEntity WHERE id = ?""", 1) {
          bindString(1, id)
        }

    public override fun toString(): String = "Attachment.sq:selectById"
  }

  private inner class SelectByOriginalAttachmentIdQuery<out T : Any>(
    public val originalId: String?,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectByOriginalAttachmentId, mapper) {
    /**
     * In SQL, "= NULL" is never true, so the operator is picked at run time. For example, null
     * gives "WHERE originalId IS ?" bound to NULL, which matches rows without an original, while
     * "a1" gives "WHERE originalId = ?". The SQL text differs between the two cases, and a null
     * identifier is passed instead of a fixed one.
     */
    public override fun execute(): SqlCursor {
      val originalIdIsNull = originalId == null
      return driver.executeQuery(null, """SELECT * FROM AttachmentEntity WHERE originalId ${if
          (originalIdIsNull) "IS" else "="} ?""", 1) {
            bindString(1, originalId)
          }
    }

    public override fun toString(): String = "Attachment.sq:selectByOriginalAttachmentId"
  }
}
