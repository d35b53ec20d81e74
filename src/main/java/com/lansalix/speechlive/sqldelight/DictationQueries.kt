/*
 * Declares the reads and writes on stored dictations: six lookups, each offered in two forms, plus
 * one write and one delete by id. One form hands every column of each row to a caller-supplied
 * mapper that builds any non-null type T. The other form returns the rows as DictationEntity.
 * Lookups return a Query that runs only when the caller executes it, such as with executeAsList,
 * and not when the method is called. Because the interface extends Transacter, several
 * upsertDictation and deleteById calls can be grouped into one transaction.
 */
package com.lansalix.speechlive.sqldelight

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

/**
 * Every mapper lambda below takes the same 41 columns in the same order, from id first to
 * createDateTimeMillisecondsUtc last, so one mapper function can serve all six lookups.
 */
interface DictationQueries : Transacter {
  /**
   * The mapper gets each column as its own argument. originalId is the only nullable one, so a
   * mapper must handle null there. Flags such as isArchived, hasTranscription and hasAttachments
   * arrive as Long, so a caller wanting a Boolean must convert them itself.
   */
  fun <T : Any> selectAll(mapper: (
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
  ) -> T): Query<T>

  /**
   * Returns each row as DictationEntity instead of passing it through a mapper, which spares
   * callers a 41-argument lambda.
   */
  fun selectAll(): Query<DictationEntity>

  /**
   * Filters by author, by an archive flag passed as a Long and by a set of stateId values, then
   * pages with offset and limit. For pages of 25 rows, the third page is offset 50 with limit 25.
   */
  fun <T : Any> selectOrderedByLastModifiedDescending(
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
  ): Query<T>

  /**
   * The entity form of the paged lookup takes the same five arguments in the same order, so
   * switching forms only drops the mapper.
   */
  fun selectOrderedByLastModifiedDescending(
    authorId: String,
    isArchived: Long,
    stateId: Collection<Long>,
    offset: Long,
    limit: Long
  ): Query<DictationEntity>

  /**
   * Takes one id, but the Query can still yield no rows, so a caller reading it with executeAsOne
   * must be sure a matching row exists.
   */
  fun <T : Any> selectById(id: String, mapper: (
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
  ) -> T): Query<T>

  /**
   * The entity form of selectById has the same caveat about reading an empty result.
   */
  fun selectById(id: String): Query<DictationEntity>

  /**
   * Looks up dictations whose originalId matches the given value; null finds the originals.
   */
  fun <T : Any> selectByOriginalId(originalId: String?, mapper: (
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
  ) -> T): Query<T>

  /**
   * The argument is String? to match the nullable originalId column, and it is passed exactly as
   * in the mapper form.
   */
  fun selectByOriginalId(originalId: String?): Query<DictationEntity>

  /**
   * Takes no arguments, so which rows count is fixed inside the query and cannot be changed by the
   * caller.
   */
  fun <T : Any> selectWorkingCopies(mapper: (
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
  ) -> T): Query<T>

  /**
   * The entity form of selectWorkingCopies.
   */
  fun selectWorkingCopies(): Query<DictationEntity>

  /**
   * Filters on authorId alone, without the archive, state or paging limits of
   * selectOrderedByLastModifiedDescending, so it can return every row for that author.
   */
  fun <T : Any> selectByAuthorId(authorId: String, mapper: (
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
  ) -> T): Query<T>

  /**
   * The entity form of selectByAuthorId.
   */
  fun selectByAuthorId(authorId: String): Query<DictationEntity>

  /**
   * Unlike the mapper signatures, id comes last, after the 40 column values, so any positional
   * call must put it at the end.
   */
  fun upsertDictation(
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
  )

  /**
   * Returns Unit and no count of removed rows, so a caller cannot tell from this call whether a
   * row with that id existed.
   */
  fun deleteById(id: String)
}
