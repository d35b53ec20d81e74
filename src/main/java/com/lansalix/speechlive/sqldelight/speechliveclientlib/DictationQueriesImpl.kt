/*
 * Reads and writes rows of the DictationEntity table through an SQLDelight SqlDriver, giving the
 * caller Query objects whose rows are either passed, all 41 columns of each, to a caller-supplied
 * mapper or built into DictationEntity values. Each of the six read operations has a copy-on-write
 * list that its Query objects are bound to. The two write operations, deleteById and
 * upsertDictation, pass all six lists from database.dictationQueries to notifyQueries, so that
 * listeners on any of those reads are told the table changed. Reads whose SQL never changes are
 * built with the library's generic Query constructor. Reads that bind arguments, or whose SQL text
 * depends on them, are private inner Query subclasses that bind their captured values each time
 * they execute.
 */
package com.lansalix.speechlive.sqldelight.speechliveclientlib

import com.lansalix.speechlive.sqldelight.DictationEntity
import com.lansalix.speechlive.sqldelight.DictationQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.db.SqlPreparedStatement
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * Receives the generated database object only so that writes can reach the shared listener lists
 * through database.dictationQueries. It receives the driver both for running statements and for
 * the TransacterImpl base, which supplies notifyQueries and createArguments. Callers must supply
 * mapper lambdas whose parameters follow the column order used below, because every read uses
 * SELECT * and reads columns by position.
 */
internal class DictationQueriesImpl(
  private val database: SpeechLiveDbImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), DictationQueries {
  /**
   * Each list below holds the Query objects for one read operation, and notifyQueries walks it
   * after every write. A copy-on-write list lets queries be added or removed while another thread
   * is iterating it during a notification.
   */
  internal val selectAll: MutableList<Query<*>> = copyOnWriteList()

  /**
   * List bound to every Query built by selectWorkingCopies. deleteById and upsertDictation both
   * pass it to notifyQueries.
   */
  internal val selectWorkingCopies: MutableList<Query<*>> = copyOnWriteList()

  /**
   * List bound to every SelectByAuthorIdQuery. Every query for every authorId shares it, so any
   * write notifies them all, whatever author they filter on.
   */
  internal val selectByAuthorId: MutableList<Query<*>> = copyOnWriteList()

  /**
   * List bound to every SelectByIdQuery. Writes notify every query in it regardless of which id
   * was changed.
   */
  internal val selectById: MutableList<Query<*>> = copyOnWriteList()

  /**
   * List bound to every SelectByOriginalIdQuery, including queries created with a null originalId.
   */
  internal val selectByOriginalId: MutableList<Query<*>> = copyOnWriteList()

  /**
   * List bound to every paging query from selectOrderedByLastModifiedDescending. This is the first
   * list passed in both write notifications.
   */
  internal val selectOrderedByLastModifiedDescending: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Builds a reusable Query over the whole table. Each execution runs the fixed SQL, and for each
   * row the lambda reads columns 0 to 40 by position and passes them to the mapper. Every column
   * except position 35 (originalId) is read with !!, so a NULL in any other column throws
   * NullPointerException while the rows are being mapped. Because the SQL is SELECT *, adding,
   * removing or reordering table columns shifts these positions. The constant identifier lets the
   * driver reuse one prepared statement.
   */
  override fun <T : Any> selectAll(mapper: (
    id: String,
    stateId: Long,
    isArchived: Long,
    authorId: String,
    authorName: String,
    lastModifiedByUserId: String,
    lastModifiedByUserName: String,
    priority: Long,
    hasTranscription: Long,
    hasAttachments: Long,
    originalMetadataFileHash: String,
    lastModifiedMillisecondsUtc: Long,
    uploadedMillisecondsUtc: Long,
    createdMillisecondsLocal: Long,
    title: String,
    workType: String,
    category: String,
    comment: String,
    department: String,
    keyword: String,
    dpmBarcode: String,
    custom1: String,
    custom2: String,
    custom3: String,
    custom4: String,
    custom5: String,
    audioFileName: String,
    durationMilliseconds: Long,
    audioTypeId: Long,
    audioFormatId: Long,
    numOfChannels: Long,
    sampleRate: Long,
    byteRate: Long,
    blockAlign: Long,
    bitsPerSample: Long,
    originalId: String?,
    assigneeId: String,
    assigneeName: String,
    assigneeTypeId: Long,
    dueDateMillisecondsUtc: Long,
    createDateTimeMillisecondsUtc: Long
  ) -> T): Query<T> = Query(-1776882870, selectAll, driver, "Dictation.sq", "selectAll", "SELECT * FROM DictationEntity") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getString(14)!!,
      cursor.getString(15)!!,
      cursor.getString(16)!!,
      cursor.getString(17)!!,
      cursor.getString(18)!!,
      cursor.getString(19)!!,
      cursor.getString(20)!!,
      cursor.getString(21)!!,
      cursor.getString(22)!!,
      cursor.getString(23)!!,
      cursor.getString(24)!!,
      cursor.getString(25)!!,
      cursor.getString(26)!!,
      cursor.getLong(27)!!,
      cursor.getLong(28)!!,
      cursor.getLong(29)!!,
      cursor.getLong(30)!!,
      cursor.getLong(31)!!,
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getLong(34)!!,
      cursor.getString(35),
      cursor.getString(36)!!,
      cursor.getString(37)!!,
      cursor.getLong(38)!!,
      cursor.getLong(39)!!,
      cursor.getLong(40)!!
    )
  }

  /**
   * Convenience overload that supplies a mapper which copies every column, in order, into a
   * DictationEntity. It relies on the generic overload for the SQL and for column reading.
   * Argument order matters because most neighbouring parameters share a type, so a swap would
   * still compile.
   */
  override fun selectAll(): Query<DictationEntity> = selectAll { id, stateId, isArchived,
      authorId, authorName, lastModifiedByUserId, lastModifiedByUserName, priority,
      hasTranscription, hasAttachments, originalMetadataFileHash, lastModifiedMillisecondsUtc,
      uploadedMillisecondsUtc, createdMillisecondsLocal, title, workType, category, comment,
      department, keyword, dpmBarcode, custom1, custom2, custom3, custom4, custom5, audioFileName,
      durationMilliseconds, audioTypeId, audioFormatId, numOfChannels, sampleRate, byteRate,
      blockAlign, bitsPerSample, originalId, assigneeId, assigneeName, assigneeTypeId,
      dueDateMillisecondsUtc, createDateTimeMillisecondsUtc ->
    DictationEntity(
      id,
      stateId,
      isArchived,
      authorId,
      authorName,
      lastModifiedByUserId,
      lastModifiedByUserName,
      priority,
      hasTranscription,
      hasAttachments,
      originalMetadataFileHash,
      lastModifiedMillisecondsUtc,
      uploadedMillisecondsUtc,
      createdMillisecondsLocal,
      title,
      workType,
      category,
      comment,
      department,
      keyword,
      dpmBarcode,
      custom1,
      custom2,
      custom3,
      custom4,
      custom5,
      audioFileName,
      durationMilliseconds,
      audioTypeId,
      audioFormatId,
      numOfChannels,
      sampleRate,
      byteRate,
      blockAlign,
      bitsPerSample,
      originalId,
      assigneeId,
      assigneeName,
      assigneeTypeId,
      dueDateMillisecondsUtc,
      createDateTimeMillisecondsUtc
    )
  }

  /**
   * Returns every row whose originalId differs from the empty string literal in the SQL. Rows with
   * a NULL originalId never match, because a comparison with NULL is not true. So for rows
   * {originalId = NULL}, {originalId = "a1"}, only the second row is returned. Column mapping is
   * the same positional scheme as selectAll, and the constant identifier allows statement reuse
   * because the SQL never varies.
   */
  override fun <T : Any> selectWorkingCopies(mapper: (
    id: String,
    stateId: Long,
    isArchived: Long,
    authorId: String,
    authorName: String,
    lastModifiedByUserId: String,
    lastModifiedByUserName: String,
    priority: Long,
    hasTranscription: Long,
    hasAttachments: Long,
    originalMetadataFileHash: String,
    lastModifiedMillisecondsUtc: Long,
    uploadedMillisecondsUtc: Long,
    createdMillisecondsLocal: Long,
    title: String,
    workType: String,
    category: String,
    comment: String,
    department: String,
    keyword: String,
    dpmBarcode: String,
    custom1: String,
    custom2: String,
    custom3: String,
    custom4: String,
    custom5: String,
    audioFileName: String,
    durationMilliseconds: Long,
    audioTypeId: Long,
    audioFormatId: Long,
    numOfChannels: Long,
    sampleRate: Long,
    byteRate: Long,
    blockAlign: Long,
    bitsPerSample: Long,
    originalId: String?,
    assigneeId: String,
    assigneeName: String,
    assigneeTypeId: Long,
    dueDateMillisecondsUtc: Long,
    createDateTimeMillisecondsUtc: Long
  ) -> T): Query<T> = Query(-817309747, selectWorkingCopies, driver, "Dictation.sq", "selectWorkingCopies", "SELECT * FROM DictationEntity WHERE originalId <> \"\"") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getString(14)!!,
      cursor.getString(15)!!,
      cursor.getString(16)!!,
      cursor.getString(17)!!,
      cursor.getString(18)!!,
      cursor.getString(19)!!,
      cursor.getString(20)!!,
      cursor.getString(21)!!,
      cursor.getString(22)!!,
      cursor.getString(23)!!,
      cursor.getString(24)!!,
      cursor.getString(25)!!,
      cursor.getString(26)!!,
      cursor.getLong(27)!!,
      cursor.getLong(28)!!,
      cursor.getLong(29)!!,
      cursor.getLong(30)!!,
      cursor.getLong(31)!!,
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getLong(34)!!,
      cursor.getString(35),
      cursor.getString(36)!!,
      cursor.getString(37)!!,
      cursor.getLong(38)!!,
      cursor.getLong(39)!!,
      cursor.getLong(40)!!
    )
  }

  /**
   * Maps each working-copy row into a DictationEntity by passing all 41 values through unchanged.
   * The originalId passed on is non-null for every row this query returns.
   */
  override fun selectWorkingCopies(): Query<DictationEntity> = selectWorkingCopies { id, stateId,
      isArchived, authorId, authorName, lastModifiedByUserId, lastModifiedByUserName, priority,
      hasTranscription, hasAttachments, originalMetadataFileHash, lastModifiedMillisecondsUtc,
      uploadedMillisecondsUtc, createdMillisecondsLocal, title, workType, category, comment,
      department, keyword, dpmBarcode, custom1, custom2, custom3, custom4, custom5, audioFileName,
      durationMilliseconds, audioTypeId, audioFormatId, numOfChannels, sampleRate, byteRate,
      blockAlign, bitsPerSample, originalId, assigneeId, assigneeName, assigneeTypeId,
      dueDateMillisecondsUtc, createDateTimeMillisecondsUtc ->
    DictationEntity(
      id,
      stateId,
      isArchived,
      authorId,
      authorName,
      lastModifiedByUserId,
      lastModifiedByUserName,
      priority,
      hasTranscription,
      hasAttachments,
      originalMetadataFileHash,
      lastModifiedMillisecondsUtc,
      uploadedMillisecondsUtc,
      createdMillisecondsLocal,
      title,
      workType,
      category,
      comment,
      department,
      keyword,
      dpmBarcode,
      custom1,
      custom2,
      custom3,
      custom4,
      custom5,
      audioFileName,
      durationMilliseconds,
      audioTypeId,
      audioFormatId,
      numOfChannels,
      sampleRate,
      byteRate,
      blockAlign,
      bitsPerSample,
      originalId,
      assigneeId,
      assigneeName,
      assigneeTypeId,
      dueDateMillisecondsUtc,
      createDateTimeMillisecondsUtc
    )
  }

  /**
   * Wraps authorId in a SelectByAuthorIdQuery, which binds it each time the query executes. The
   * lambda here only turns cursor positions into mapper arguments, with the same non-null rules as
   * selectAll. The returned Query keeps this authorId for its lifetime, so a different author
   * needs a new call.
   */
  override fun <T : Any> selectByAuthorId(authorId: String, mapper: (
    id: String,
    stateId: Long,
    isArchived: Long,
    authorId: String,
    authorName: String,
    lastModifiedByUserId: String,
    lastModifiedByUserName: String,
    priority: Long,
    hasTranscription: Long,
    hasAttachments: Long,
    originalMetadataFileHash: String,
    lastModifiedMillisecondsUtc: Long,
    uploadedMillisecondsUtc: Long,
    createdMillisecondsLocal: Long,
    title: String,
    workType: String,
    category: String,
    comment: String,
    department: String,
    keyword: String,
    dpmBarcode: String,
    custom1: String,
    custom2: String,
    custom3: String,
    custom4: String,
    custom5: String,
    audioFileName: String,
    durationMilliseconds: Long,
    audioTypeId: Long,
    audioFormatId: Long,
    numOfChannels: Long,
    sampleRate: Long,
    byteRate: Long,
    blockAlign: Long,
    bitsPerSample: Long,
    originalId: String?,
    assigneeId: String,
    assigneeName: String,
    assigneeTypeId: Long,
    dueDateMillisecondsUtc: Long,
    createDateTimeMillisecondsUtc: Long
  ) -> T): Query<T> = SelectByAuthorIdQuery(authorId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getString(14)!!,
      cursor.getString(15)!!,
      cursor.getString(16)!!,
      cursor.getString(17)!!,
      cursor.getString(18)!!,
      cursor.getString(19)!!,
      cursor.getString(20)!!,
      cursor.getString(21)!!,
      cursor.getString(22)!!,
      cursor.getString(23)!!,
      cursor.getString(24)!!,
      cursor.getString(25)!!,
      cursor.getString(26)!!,
      cursor.getLong(27)!!,
      cursor.getLong(28)!!,
      cursor.getLong(29)!!,
      cursor.getLong(30)!!,
      cursor.getLong(31)!!,
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getLong(34)!!,
      cursor.getString(35),
      cursor.getString(36)!!,
      cursor.getString(37)!!,
      cursor.getLong(38)!!,
      cursor.getLong(39)!!,
      cursor.getLong(40)!!
    )
  }

  /**
   * The lambda's fourth parameter is named authorId_ so that it does not shadow the method's
   * authorId parameter. The row's own authorId column is what goes into the entity, and it equals
   * the filter value because of the WHERE clause.
   */
  override fun selectByAuthorId(authorId: String): Query<DictationEntity> =
      selectByAuthorId(authorId) { id, stateId, isArchived, authorId_, authorName,
      lastModifiedByUserId, lastModifiedByUserName, priority, hasTranscription, hasAttachments,
      originalMetadataFileHash, lastModifiedMillisecondsUtc, uploadedMillisecondsUtc,
      createdMillisecondsLocal, title, workType, category, comment, department, keyword, dpmBarcode,
      custom1, custom2, custom3, custom4, custom5, audioFileName, durationMilliseconds, audioTypeId,
      audioFormatId, numOfChannels, sampleRate, byteRate, blockAlign, bitsPerSample, originalId,
      assigneeId, assigneeName, assigneeTypeId, dueDateMillisecondsUtc,
      createDateTimeMillisecondsUtc ->
    DictationEntity(
      id,
      stateId,
      isArchived,
      authorId_,
      authorName,
      lastModifiedByUserId,
      lastModifiedByUserName,
      priority,
      hasTranscription,
      hasAttachments,
      originalMetadataFileHash,
      lastModifiedMillisecondsUtc,
      uploadedMillisecondsUtc,
      createdMillisecondsLocal,
      title,
      workType,
      category,
      comment,
      department,
      keyword,
      dpmBarcode,
      custom1,
      custom2,
      custom3,
      custom4,
      custom5,
      audioFileName,
      durationMilliseconds,
      audioTypeId,
      audioFormatId,
      numOfChannels,
      sampleRate,
      byteRate,
      blockAlign,
      bitsPerSample,
      originalId,
      assigneeId,
      assigneeName,
      assigneeTypeId,
      dueDateMillisecondsUtc,
      createDateTimeMillisecondsUtc
    )
  }

  /**
   * Creates a SelectByIdQuery that filters on id. The result holds zero or more rows, depending on
   * whether the table constrains id. The row-to-mapper conversion repeats the shared positional
   * scheme, with only originalId allowed to be null.
   */
  override fun <T : Any> selectById(id: String, mapper: (
    id: String,
    stateId: Long,
    isArchived: Long,
    authorId: String,
    authorName: String,
    lastModifiedByUserId: String,
    lastModifiedByUserName: String,
    priority: Long,
    hasTranscription: Long,
    hasAttachments: Long,
    originalMetadataFileHash: String,
    lastModifiedMillisecondsUtc: Long,
    uploadedMillisecondsUtc: Long,
    createdMillisecondsLocal: Long,
    title: String,
    workType: String,
    category: String,
    comment: String,
    department: String,
    keyword: String,
    dpmBarcode: String,
    custom1: String,
    custom2: String,
    custom3: String,
    custom4: String,
    custom5: String,
    audioFileName: String,
    durationMilliseconds: Long,
    audioTypeId: Long,
    audioFormatId: Long,
    numOfChannels: Long,
    sampleRate: Long,
    byteRate: Long,
    blockAlign: Long,
    bitsPerSample: Long,
    originalId: String?,
    assigneeId: String,
    assigneeName: String,
    assigneeTypeId: Long,
    dueDateMillisecondsUtc: Long,
    createDateTimeMillisecondsUtc: Long
  ) -> T): Query<T> = SelectByIdQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getString(14)!!,
      cursor.getString(15)!!,
      cursor.getString(16)!!,
      cursor.getString(17)!!,
      cursor.getString(18)!!,
      cursor.getString(19)!!,
      cursor.getString(20)!!,
      cursor.getString(21)!!,
      cursor.getString(22)!!,
      cursor.getString(23)!!,
      cursor.getString(24)!!,
      cursor.getString(25)!!,
      cursor.getString(26)!!,
      cursor.getLong(27)!!,
      cursor.getLong(28)!!,
      cursor.getLong(29)!!,
      cursor.getLong(30)!!,
      cursor.getLong(31)!!,
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getLong(34)!!,
      cursor.getString(35),
      cursor.getString(36)!!,
      cursor.getString(37)!!,
      cursor.getLong(38)!!,
      cursor.getLong(39)!!,
      cursor.getLong(40)!!
    )
  }

  /**
   * The row's id is received as id_ because the method parameter already uses the name id. The
   * value placed in the entity comes from the cursor, not from the argument.
   */
  override fun selectById(id: String): Query<DictationEntity> = selectById(id) { id_, stateId,
      isArchived, authorId, authorName, lastModifiedByUserId, lastModifiedByUserName, priority,
      hasTranscription, hasAttachments, originalMetadataFileHash, lastModifiedMillisecondsUtc,
      uploadedMillisecondsUtc, createdMillisecondsLocal, title, workType, category, comment,
      department, keyword, dpmBarcode, custom1, custom2, custom3, custom4, custom5, audioFileName,
      durationMilliseconds, audioTypeId, audioFormatId, numOfChannels, sampleRate, byteRate,
      blockAlign, bitsPerSample, originalId, assigneeId, assigneeName, assigneeTypeId,
      dueDateMillisecondsUtc, createDateTimeMillisecondsUtc ->
    DictationEntity(
      id_,
      stateId,
      isArchived,
      authorId,
      authorName,
      lastModifiedByUserId,
      lastModifiedByUserName,
      priority,
      hasTranscription,
      hasAttachments,
      originalMetadataFileHash,
      lastModifiedMillisecondsUtc,
      uploadedMillisecondsUtc,
      createdMillisecondsLocal,
      title,
      workType,
      category,
      comment,
      department,
      keyword,
      dpmBarcode,
      custom1,
      custom2,
      custom3,
      custom4,
      custom5,
      audioFileName,
      durationMilliseconds,
      audioTypeId,
      audioFormatId,
      numOfChannels,
      sampleRate,
      byteRate,
      blockAlign,
      bitsPerSample,
      originalId,
      assigneeId,
      assigneeName,
      assigneeTypeId,
      dueDateMillisecondsUtc,
      createDateTimeMillisecondsUtc
    )
  }

  /**
   * Accepts a nullable originalId. SelectByOriginalIdQuery changes its SQL for null, so passing
   * null returns rows whose originalId is NULL, not an empty result. Mapping follows the same
   * column positions as the other reads.
   */
  override fun <T : Any> selectByOriginalId(originalId: String?, mapper: (
    id: String,
    stateId: Long,
    isArchived: Long,
    authorId: String,
    authorName: String,
    lastModifiedByUserId: String,
    lastModifiedByUserName: String,
    priority: Long,
    hasTranscription: Long,
    hasAttachments: Long,
    originalMetadataFileHash: String,
    lastModifiedMillisecondsUtc: Long,
    uploadedMillisecondsUtc: Long,
    createdMillisecondsLocal: Long,
    title: String,
    workType: String,
    category: String,
    comment: String,
    department: String,
    keyword: String,
    dpmBarcode: String,
    custom1: String,
    custom2: String,
    custom3: String,
    custom4: String,
    custom5: String,
    audioFileName: String,
    durationMilliseconds: Long,
    audioTypeId: Long,
    audioFormatId: Long,
    numOfChannels: Long,
    sampleRate: Long,
    byteRate: Long,
    blockAlign: Long,
    bitsPerSample: Long,
    originalId: String?,
    assigneeId: String,
    assigneeName: String,
    assigneeTypeId: Long,
    dueDateMillisecondsUtc: Long,
    createDateTimeMillisecondsUtc: Long
  ) -> T): Query<T> = SelectByOriginalIdQuery(originalId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getString(14)!!,
      cursor.getString(15)!!,
      cursor.getString(16)!!,
      cursor.getString(17)!!,
      cursor.getString(18)!!,
      cursor.getString(19)!!,
      cursor.getString(20)!!,
      cursor.getString(21)!!,
      cursor.getString(22)!!,
      cursor.getString(23)!!,
      cursor.getString(24)!!,
      cursor.getString(25)!!,
      cursor.getString(26)!!,
      cursor.getLong(27)!!,
      cursor.getLong(28)!!,
      cursor.getLong(29)!!,
      cursor.getLong(30)!!,
      cursor.getLong(31)!!,
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getLong(34)!!,
      cursor.getString(35),
      cursor.getString(36)!!,
      cursor.getString(37)!!,
      cursor.getLong(38)!!,
      cursor.getLong(39)!!,
      cursor.getLong(40)!!
    )
  }

  /**
   * Names the row's originalId column originalId_ so that the filter argument stays visible and is
   * not confused with the per-row value passed into DictationEntity.
   */
  override fun selectByOriginalId(originalId: String?): Query<DictationEntity> =
      selectByOriginalId(originalId) { id, stateId, isArchived, authorId, authorName,
      lastModifiedByUserId, lastModifiedByUserName, priority, hasTranscription, hasAttachments,
      originalMetadataFileHash, lastModifiedMillisecondsUtc, uploadedMillisecondsUtc,
      createdMillisecondsLocal, title, workType, category, comment, department, keyword, dpmBarcode,
      custom1, custom2, custom3, custom4, custom5, audioFileName, durationMilliseconds, audioTypeId,
      audioFormatId, numOfChannels, sampleRate, byteRate, blockAlign, bitsPerSample, originalId_,
      assigneeId, assigneeName, assigneeTypeId, dueDateMillisecondsUtc,
      createDateTimeMillisecondsUtc ->
    DictationEntity(
      id,
      stateId,
      isArchived,
      authorId,
      authorName,
      lastModifiedByUserId,
      lastModifiedByUserName,
      priority,
      hasTranscription,
      hasAttachments,
      originalMetadataFileHash,
      lastModifiedMillisecondsUtc,
      uploadedMillisecondsUtc,
      createdMillisecondsLocal,
      title,
      workType,
      category,
      comment,
      department,
      keyword,
      dpmBarcode,
      custom1,
      custom2,
      custom3,
      custom4,
      custom5,
      audioFileName,
      durationMilliseconds,
      audioTypeId,
      audioFormatId,
      numOfChannels,
      sampleRate,
      byteRate,
      blockAlign,
      bitsPerSample,
      originalId_,
      assigneeId,
      assigneeName,
      assigneeTypeId,
      dueDateMillisecondsUtc,
      createDateTimeMillisecondsUtc
    )
  }

  /**
   * Builds one page of an author's dictations, newest first, by handing all filter and paging
   * arguments to SelectOrderedByLastModifiedDescendingQuery. stateId is a collection of allowed
   * state values, and its size decides how many placeholders the SQL gets. The mapper here
   * receives the same 41 positional columns as every other read.
   */
  override fun <T : Any> selectOrderedByLastModifiedDescending(
    authorId: String,
    isArchived: Long,
    stateId: Collection<Long>,
    offset: Long,
    limit: Long,
    mapper: (
      id: String,
      stateId: Long,
      isArchived: Long,
      authorId: String,
      authorName: String,
      lastModifiedByUserId: String,
      lastModifiedByUserName: String,
      priority: Long,
      hasTranscription: Long,
      hasAttachments: Long,
      originalMetadataFileHash: String,
      lastModifiedMillisecondsUtc: Long,
      uploadedMillisecondsUtc: Long,
      createdMillisecondsLocal: Long,
      title: String,
      workType: String,
      category: String,
      comment: String,
      department: String,
      keyword: String,
      dpmBarcode: String,
      custom1: String,
      custom2: String,
      custom3: String,
      custom4: String,
      custom5: String,
      audioFileName: String,
      durationMilliseconds: Long,
      audioTypeId: Long,
      audioFormatId: Long,
      numOfChannels: Long,
      sampleRate: Long,
      byteRate: Long,
      blockAlign: Long,
      bitsPerSample: Long,
      originalId: String?,
      assigneeId: String,
      assigneeName: String,
      assigneeTypeId: Long,
      dueDateMillisecondsUtc: Long,
      createDateTimeMillisecondsUtc: Long
    ) -> T
  ): Query<T> = SelectOrderedByLastModifiedDescendingQuery(authorId, isArchived, stateId, offset,
      limit) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getString(14)!!,
      cursor.getString(15)!!,
      cursor.getString(16)!!,
      cursor.getString(17)!!,
      cursor.getString(18)!!,
      cursor.getString(19)!!,
      cursor.getString(20)!!,
      cursor.getString(21)!!,
      cursor.getString(22)!!,
      cursor.getString(23)!!,
      cursor.getString(24)!!,
      cursor.getString(25)!!,
      cursor.getString(26)!!,
      cursor.getLong(27)!!,
      cursor.getLong(28)!!,
      cursor.getLong(29)!!,
      cursor.getLong(30)!!,
      cursor.getLong(31)!!,
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getLong(34)!!,
      cursor.getString(35),
      cursor.getString(36)!!,
      cursor.getString(37)!!,
      cursor.getLong(38)!!,
      cursor.getLong(39)!!,
      cursor.getLong(40)!!
    )
  }

  /**
   * Several lambda parameters get a trailing underscore (stateId_, isArchived_, authorId_) because
   * the method's filter arguments use those names. The entity is built from the row's values, not
   * from the filter arguments.
   */
  override fun selectOrderedByLastModifiedDescending(
    authorId: String,
    isArchived: Long,
    stateId: Collection<Long>,
    offset: Long,
    limit: Long
  ): Query<DictationEntity> = selectOrderedByLastModifiedDescending(authorId, isArchived, stateId,
      offset, limit) { id, stateId_, isArchived_, authorId_, authorName, lastModifiedByUserId,
      lastModifiedByUserName, priority, hasTranscription, hasAttachments, originalMetadataFileHash,
      lastModifiedMillisecondsUtc, uploadedMillisecondsUtc, createdMillisecondsLocal, title,
      workType, category, comment, department, keyword, dpmBarcode, custom1, custom2, custom3,
      custom4, custom5, audioFileName, durationMilliseconds, audioTypeId, audioFormatId,
      numOfChannels, sampleRate, byteRate, blockAlign, bitsPerSample, originalId, assigneeId,
      assigneeName, assigneeTypeId, dueDateMillisecondsUtc, createDateTimeMillisecondsUtc ->
    DictationEntity(
      id,
      stateId_,
      isArchived_,
      authorId_,
      authorName,
      lastModifiedByUserId,
      lastModifiedByUserName,
      priority,
      hasTranscription,
      hasAttachments,
      originalMetadataFileHash,
      lastModifiedMillisecondsUtc,
      uploadedMillisecondsUtc,
      createdMillisecondsLocal,
      title,
      workType,
      category,
      comment,
      department,
      keyword,
      dpmBarcode,
      custom1,
      custom2,
      custom3,
      custom4,
      custom5,
      audioFileName,
      durationMilliseconds,
      audioTypeId,
      audioFormatId,
      numOfChannels,
      sampleRate,
      byteRate,
      blockAlign,
      bitsPerSample,
      originalId,
      assigneeId,
      assigneeName,
      assigneeTypeId,
      dueDateMillisecondsUtc,
      createDateTimeMillisecondsUtc
    )
  }

  /**
   * Deletes the row or rows whose id matches and then notifies listeners. An id that matches
   * nothing still triggers the notification, because the code never checks how many rows were
   * removed.
   */
  override fun deleteById(id: String) {
    // The 1 is the number of bound parameters. The constant identifier lets the driver keep this
    // prepared statement for later deletes.
    driver.execute(-123174792, """DELETE FROM DictationEntity WHERE id = ?""", 1) {
      // SQLite parameters start at 1, so the single placeholder is index 1.
      bindString(1, id)
    }
    // notifyQueries comes from TransacterImpl. Inside a transaction the library holds the
    // notification until the transaction completes; outside one it fires right away.
    notifyQueries(-123174792) {
      // Lists all six read lists, so a delete marks every observed dictation query as changed,
      // even those unaffected by this id.
      database.dictationQueries.selectOrderedByLastModifiedDescending + database.dictationQueries.selectAll + database.dictationQueries.selectWorkingCopies + database.dictationQueries.selectById + database.dictationQueries.selectByAuthorId + database.dictationQueries.selectByOriginalId
    }
  }

  // Updates the existing row, then inserts it if it did not exist yet.
  override fun upsertDictation(
    stateId: Long,
    isArchived: Long,
    authorId: String,
    authorName: String,
    lastModifiedByUserId: String,
    lastModifiedByUserName: String,
    priority: Long,
    hasTranscription: Long,
    hasAttachments: Long,
    originalMetadataFileHash: String,
    lastModifiedMillisecondsUtc: Long,
    uploadedMillisecondsUtc: Long,
    createdMillisecondsLocal: Long,
    title: String,
    workType: String,
    category: String,
    comment: String,
    department: String,
    keyword: String,
    dpmBarcode: String,
    custom1: String,
    custom2: String,
    custom3: String,
    custom4: String,
    custom5: String,
    audioFileName: String,
    durationMilliseconds: Long,
    audioTypeId: Long,
    audioFormatId: Long,
    numOfChannels: Long,
    sampleRate: Long,
    byteRate: Long,
    blockAlign: Long,
    bitsPerSample: Long,
    originalId: String?,
    assigneeId: String,
    assigneeName: String,
    assigneeTypeId: Long,
    dueDateMillisecondsUtc: Long,
    createDateTimeMillisecondsUtc: Long,
    id: String
  ) {
    // The first of two steps. The UPDATE rewrites every column except id for the row matching id,
    // and changes nothing when no row has that id. Its placeholders bind the data columns first
    // and id last, which is the reverse of the INSERT below. Any edit to either SQL text must be
    // matched in its own binding block.
    driver.execute(598089606, """
    |UPDATE DictationEntity
    |    SET
    |    stateId = ?,
    |    isArchived = ?,
    |    authorId = ?,
    |    authorName = ?,
    |    lastModifiedByUserId = ?,
    |    lastModifiedByUserName = ?,
    |    priority = ?,
    |    hasTranscription = ?,
    |    hasAttachments = ?,
    |    originalMetadataFileHash = ?,
    |    lastModifiedMillisecondsUtc = ?,
    |    uploadedMillisecondsUtc = ?,
    |    createdMillisecondsLocal = ?,
    |    title = ?,
    |    workType = ?,
    |    category = ?,
    |    comment = ?,
    |    department = ?,
    |    keyword = ?,
    |    dpmBarcode = ?,
    |    custom1 = ?,
    |    custom2 = ?,
    |    custom3 = ?,
    |    custom4 = ?,
    |    custom5 = ?,
    |    audioFileName = ?,
    |    durationMilliseconds = ?,
    |    audioTypeId = ?,
    |    audioFormatId = ?,
    |    numOfChannels = ?,
    |    sampleRate = ?,
    |    byteRate = ?,
    |    blockAlign = ?,
    |    bitsPerSample = ?,
    |    originalId = ?,
    |    assigneeId = ?,
    |    assigneeName = ?,
    |    assigneeTypeId = ?,
    |    dueDateMillisecondsUtc = ?,
    |    createDateTimeMillisecondsUtc = ?
    |    WHERE id = ?
    """.trimMargin(), 41) {
      // Binding indexes follow the order of the SET list: stateId is index 1, and each later
      // column is one higher.
      bindLong(1, stateId)
      bindLong(2, isArchived)
      bindString(3, authorId)
      bindString(4, authorName)
      bindString(5, lastModifiedByUserId)
      bindString(6, lastModifiedByUserName)
      bindLong(7, priority)
      bindLong(8, hasTranscription)
      bindLong(9, hasAttachments)
      bindString(10, originalMetadataFileHash)
      bindLong(11, lastModifiedMillisecondsUtc)
      bindLong(12, uploadedMillisecondsUtc)
      bindLong(13, createdMillisecondsLocal)
      bindString(14, title)
      bindString(15, workType)
      bindString(16, category)
      bindString(17, comment)
      bindString(18, department)
      bindString(19, keyword)
      bindString(20, dpmBarcode)
      bindString(21, custom1)
      bindString(22, custom2)
      bindString(23, custom3)
      bindString(24, custom4)
      bindString(25, custom5)
      bindString(26, audioFileName)
      bindLong(27, durationMilliseconds)
      bindLong(28, audioTypeId)
      bindLong(29, audioFormatId)
      bindLong(30, numOfChannels)
      bindLong(31, sampleRate)
      bindLong(32, byteRate)
      bindLong(33, blockAlign)
      bindLong(34, bitsPerSample)
      // originalId is nullable. Binding a null string writes SQL NULL, which is what
      // selectByOriginalId(null) and the paging query's originalId IS NULL filter look for.
      bindString(35, originalId)
      bindString(36, assigneeId)
      bindString(37, assigneeName)
      bindLong(38, assigneeTypeId)
      bindLong(39, dueDateMillisecondsUtc)
      bindLong(40, createDateTimeMillisecondsUtc)
      // id is bound last, at 41, because its placeholder sits in the WHERE clause after the 40 SET
      // placeholders.
      bindString(41, id)
    }
    // The second step. INSERT OR IGNORE adds the row when the UPDATE found none. If the table has
    // a unique or primary key constraint on id and the row already exists, SQLite skips this
    // insert instead of failing, so the row keeps the values from the UPDATE. OR IGNORE also skips
    // the insert silently on other constraint violations, such as NOT NULL, instead of throwing.
    driver.execute(598089607, """
    |INSERT OR IGNORE INTO DictationEntity(
    |    id,
    |    stateId,
    |    isArchived,
    |    authorId,
    |    authorName,
    |    lastModifiedByUserId,
    |    lastModifiedByUserName,
    |    priority,
    |    hasTranscription,
    |    hasAttachments,
    |    originalMetadataFileHash,
    |    lastModifiedMillisecondsUtc,
    |    uploadedMillisecondsUtc,
    |    createdMillisecondsLocal,
    |    title,
    |    workType,
    |    category,
    |    comment,
    |    department,
    |    keyword,
    |    dpmBarcode,
    |    custom1,
    |    custom2,
    |    custom3,
    |    custom4,
    |    custom5,
    |    audioFileName,
    |    durationMilliseconds,
    |    audioTypeId,
    |    audioFormatId,
    |    numOfChannels,
    |    sampleRate,
    |    byteRate,
    |    blockAlign,
    |    bitsPerSample,
    |    originalId,
    |    assigneeId,
    |    assigneeName,
    |    assigneeTypeId,
    |    dueDateMillisecondsUtc,
    |    createDateTimeMillisecondsUtc
    |    )
    |    VALUES (
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?
    |    )
    """.trimMargin(), 41) {
      // Inside the binder lambda, this is the SqlPreparedStatement receiver, so it is handed on as
      // the statement parameter. Binding goes through bindUpsertDictation, where id is position 1
      // as the INSERT column list requires.
      bindUpsertDictation(id, stateId, isArchived, authorId, authorName, lastModifiedByUserId,
          lastModifiedByUserName, priority, hasTranscription, hasAttachments,
          originalMetadataFileHash, lastModifiedMillisecondsUtc, uploadedMillisecondsUtc,
          createdMillisecondsLocal, title, workType, category, comment, department, keyword,
          dpmBarcode, custom1, custom2, custom3, custom4, custom5, audioFileName,
          durationMilliseconds, audioTypeId, audioFormatId, numOfChannels, sampleRate, byteRate,
          blockAlign, bitsPerSample, originalId, assigneeId, assigneeName, assigneeTypeId,
          dueDateMillisecondsUtc, createDateTimeMillisecondsUtc, this)
    }
    // The notification runs only after both statements have executed, so listeners see a single
    // change per upsert. Its identifier is separate from the two statement identifiers above.
    notifyQueries(-330103531) {
      // Same six lists as in deleteById. Every cached dictation query is told to refresh after any
      // upsert.
      database.dictationQueries.selectOrderedByLastModifiedDescending + database.dictationQueries.selectAll + database.dictationQueries.selectWorkingCopies + database.dictationQueries.selectById + database.dictationQueries.selectByAuthorId + database.dictationQueries.selectByOriginalId
    }
  }

  /**
   * Binds the INSERT parameters in the column order of the INSERT statement, with id first and
   * createDateTimeMillisecondsUtc at 41. The parameter list of this function repeats that order,
   * so a new column needs a matching parameter, bind call and placeholder.
   */
  private fun bindUpsertDictation(
    id: String,
    stateId: Long,
    isArchived: Long,
    authorId: String,
    authorName: String,
    lastModifiedByUserId: String,
    lastModifiedByUserName: String,
    priority: Long,
    hasTranscription: Long,
    hasAttachments: Long,
    originalMetadataFileHash: String,
    lastModifiedMillisecondsUtc: Long,
    uploadedMillisecondsUtc: Long,
    createdMillisecondsLocal: Long,
    title: String,
    workType: String,
    category: String,
    comment: String,
    department: String,
    keyword: String,
    dpmBarcode: String,
    custom1: String,
    custom2: String,
    custom3: String,
    custom4: String,
    custom5: String,
    audioFileName: String,
    durationMilliseconds: Long,
    audioTypeId: Long,
    audioFormatId: Long,
    numOfChannels: Long,
    sampleRate: Long,
    byteRate: Long,
    blockAlign: Long,
    bitsPerSample: Long,
    originalId: String?,
    assigneeId: String,
    assigneeName: String,
    assigneeTypeId: Long,
    dueDateMillisecondsUtc: Long,
    createDateTimeMillisecondsUtc: Long,
    statement: SqlPreparedStatement
  ) {
    // id takes index 1 here but index 41 in the UPDATE, because the two statements place it
    // differently.
    statement.bindString(1, id)
    statement.bindLong(2, stateId)
    statement.bindLong(3, isArchived)
    statement.bindString(4, authorId)
    statement.bindString(5, authorName)
    statement.bindString(6, lastModifiedByUserId)
    statement.bindString(7, lastModifiedByUserName)
    statement.bindLong(8, priority)
    statement.bindLong(9, hasTranscription)
    statement.bindLong(10, hasAttachments)
    statement.bindString(11, originalMetadataFileHash)
    statement.bindLong(12, lastModifiedMillisecondsUtc)
    statement.bindLong(13, uploadedMillisecondsUtc)
    statement.bindLong(14, createdMillisecondsLocal)
    statement.bindString(15, title)
    statement.bindString(16, workType)
    statement.bindString(17, category)
    statement.bindString(18, comment)
    statement.bindString(19, department)
    statement.bindString(20, keyword)
    statement.bindString(21, dpmBarcode)
    statement.bindString(22, custom1)
    statement.bindString(23, custom2)
    statement.bindString(24, custom3)
    statement.bindString(25, custom4)
    statement.bindString(26, custom5)
    statement.bindString(27, audioFileName)
    statement.bindLong(28, durationMilliseconds)
    statement.bindLong(29, audioTypeId)
    statement.bindLong(30, audioFormatId)
    statement.bindLong(31, numOfChannels)
    statement.bindLong(32, sampleRate)
    statement.bindLong(33, byteRate)
    statement.bindLong(34, blockAlign)
    statement.bindLong(35, bitsPerSample)
    // A null originalId is stored as SQL NULL, the same as in the UPDATE at index 35.
    statement.bindString(36, originalId)
    statement.bindString(37, assigneeId)
    statement.bindString(38, assigneeName)
    statement.bindLong(39, assigneeTypeId)
    statement.bindLong(40, dueDateMillisecondsUtc)
    statement.bindLong(41, createDateTimeMillisecondsUtc)
  }

  /**
   * An inner class, so that execute can use the outer driver. It passes selectByAuthorId to the
   * Query base, which ties every instance to that shared list. The authorId is captured once, and
   * each execution of the query binds it again.
   */
  private inner class SelectByAuthorIdQuery<out T : Any>(
    val authorId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectByAuthorId, mapper) {
    /**
     * Runs the filtered SELECT each time a result is requested, so later reads reflect writes made
     * after the Query object was created. The constant identifier permits statement reuse because
     * the SQL text is fixed.
     */
    override fun execute(): SqlCursor =
        driver.executeQuery(1115368372, """SELECT * FROM DictationEntity WHERE authorId = ?""", 1)
    {
      // The only placeholder, index 1, takes the author filter.
      bindString(1, authorId)
    }

    /**
     * The label combines the source file name and the query name, matching the label format given
     * to the generic Query constructor in selectAll.
     */
    override fun toString(): String = "Dictation.sq:selectByAuthorId"
  }

  /**
   * Filter query for a single id, bound to the selectById listener list. The mapper passed in
   * decides the shape of each row.
   */
  private inner class SelectByIdQuery<out T : Any>(
    val id: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectById, mapper) {
    /**
     * Same pattern as the author query: a fixed SQL text with one string placeholder bound on each
     * execution.
     */
    override fun execute(): SqlCursor =
        driver.executeQuery(751247177, """SELECT * FROM DictationEntity WHERE id = ?""", 1) {
      bindString(1, id)
    }

    override fun toString(): String = "Dictation.sq:selectById"
  }

  /**
   * Holds a nullable filter value. Its SQL text is chosen at execution time, so one instance
   * always produces the same text, but two instances may differ.
   */
  private inner class SelectByOriginalIdQuery<out T : Any>(
    val originalId: String?,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectByOriginalId, mapper) {
    /**
     * The identifier is null because the SQL text varies: originalId IS ? for null and originalId
     * = ? otherwise. A cached statement keyed on one constant could otherwise be reused for the
     * wrong text. The IS form is needed because = NULL is never true in SQL, so a null filter
     * would match no rows. For example, a null argument yields WHERE originalId IS NULL, which
     * returns every non-copy row.
     */
    override fun execute(): SqlCursor = driver.executeQuery(null, """SELECT * FROM DictationEntity WHERE originalId ${ if (originalId == null) "IS" else "=" } ?""", 1) {
      // The same index 1 works for both SQL forms. A null argument binds SQL NULL, which IS
      // compares as expected.
      bindString(1, originalId)
    }

    override fun toString(): String = "Dictation.sq:selectByOriginalId"
  }

  /**
   * Captures all five filter and paging values. stateId is used only through its size and element
   * order at execution time, so the caller should not change the collection while the query may
   * still run.
   */
  private inner class SelectOrderedByLastModifiedDescendingQuery<out T : Any>(
    val authorId: String,
    val isArchived: Long,
    val stateId: Collection<Long>,
    val offset: Long,
    val limit: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectOrderedByLastModifiedDescending, mapper) {
    /**
     * Excludes working copies with originalId IS NULL and then filters by author. A row with
     * isArchived = 1 appears only when the isArchived argument is also 1. A row with isArchived
     * not equal to 1 appears when its stateId is in the list, whatever the argument. For example,
     * with isArchived 0 and stateId [2, 5], only non-archived rows in states 2 or 5 are returned.
     * The identifier is null because the placeholder count changes with stateId.size. LIMIT ?, ?
     * is SQLite's offset-then-count form.
     */
    override fun execute(): SqlCursor = driver.executeQuery(null, """
      |SELECT * FROM DictationEntity
      |WHERE
      |    originalId IS NULL AND
      |    (authorId = ? AND
      |        (
      |            (isArchived = 1 AND isArchived = ?) OR
      |            (isArchived <> 1 AND (stateId IN ${createArguments(count = stateId.size)}))
      |        )
      |    )
      |ORDER BY lastModifiedMillisecondsUtc DESC
      |LIMIT ?, ?
      """.trimMargin(), 4 + stateId.size) {
      // The first two placeholders come before the IN list in the SQL text, so they keep fixed
      // indexes 1 and 2.
      bindString(1, authorId)
      bindLong(2, isArchived)
      // Each element gets the next index starting at 3, in the iteration order of the collection.
      // For stateId [2, 5], index 3 gets 2 and index 4 gets 5.
      stateId.forEachIndexed { index, stateId ->
          bindLong(3 + index, stateId)
      }
      // The offset follows the IN list. With two states it lands at index 5, matching the first
      // LIMIT placeholder, which SQLite reads as the number of rows to skip.
      bindLong(3 + stateId.size, offset)
      // The limit is the last placeholder, at index 6 for two states, so the total matches the
      // declared 4 + stateId.size. With offset 20 and limit 10, the query returns the 21st to 30th
      // newest matching rows.
      bindLong(4 + stateId.size, limit)
    }

    /**
     * The label omits the bound arguments, so all instances print the same text whatever their
     * filter values.
     */
    override fun toString(): String = "Dictation.sq:selectOrderedByLastModifiedDescending"
  }
}
