/*
 * Declares three lookups over queued dictation entries, each with a mapper form and a
 * QueuedDictationEntity form, plus one write and one delete keyed by dictationId. Mapper columns
 * follow the entity's order from dictationId to numberOfSpeakers, and teamId is the only nullable
 * one.
 */
package com.lansalix.speechlive.sqldelight

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface QueuedDictationQueries : Transacter {
  fun <T : Any> selectAll(mapper: (
    dictationId: String,
    targetState: Long,
    speechRecognitionLanguageCode: String,
    teamId: String?,
    uploadState: Long,
    retryCount: Long,
    createdMillisecondsUtc: Long,
    numberOfSpeakers: Long
  ) -> T): Query<T>

  fun selectAll(): Query<QueuedDictationEntity>

  fun <T : Any> selectAllOrderedByCreatedDate(mapper: (
    dictationId: String,
    targetState: Long,
    speechRecognitionLanguageCode: String,
    teamId: String?,
    uploadState: Long,
    retryCount: Long,
    createdMillisecondsUtc: Long,
    numberOfSpeakers: Long
  ) -> T): Query<T>

  fun selectAllOrderedByCreatedDate(): Query<QueuedDictationEntity>

  /**
   * The Query may be empty when nothing is queued for that dictationId, so callers should not
   * assume a row exists.
   */
  fun <T : Any> selectByDictationId(dictationId: String, mapper: (
    dictationId: String,
    targetState: Long,
    speechRecognitionLanguageCode: String,
    teamId: String?,
    uploadState: Long,
    retryCount: Long,
    createdMillisecondsUtc: Long,
    numberOfSpeakers: Long
  ) -> T): Query<T>

  fun selectByDictationId(dictationId: String): Query<QueuedDictationEntity>

  /**
   * There is no createdMillisecondsUtc parameter, so callers cannot set that column here.
   * retryCount is passed as a whole value, so raising it means reading the current count first.
   */
  fun upsertUploadQueue(
    dictationId: String,
    targetState: Long,
    speechRecognitionLanguageCode: String,
    teamId: String?,
    uploadState: Long,
    retryCount: Long,
    numberOfSpeakers: Long
  )

  fun deleteByDictationId(dictationId: String)
}
