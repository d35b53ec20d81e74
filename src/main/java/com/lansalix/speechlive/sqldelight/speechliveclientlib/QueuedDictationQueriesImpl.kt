/*
 * Gives typed reads and writes on the QueuedDictationEntity table through a SqlDriver, and keeps
 * three lists of live Query objects so that observers run again after a write. The two whole-table
 * reads build a Query from fixed SQL. The read by dictationId uses an inner Query subclass that
 * binds its argument each time it executes. Each read has a generic form that takes a mapper over
 * the eight columns, and a plain form that builds a QueuedDictationEntity through that mapper.
 * Both writes end by calling notifyQueries over all three lists, so any write refreshes every
 * registered read of the table.
 */
package com.lansalix.speechlive.sqldelight.speechliveclientlib

import com.lansalix.speechlive.sqldelight.QueuedDictationEntity
import com.lansalix.speechlive.sqldelight.QueuedDictationQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class QueuedDictationQueriesImpl(
  private val database: SpeechLiveDbImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), QueuedDictationQueries {
  /**
   * Queries built for selectAll register here when they are observed; a copy-on-write list lets a
   * write walk the list while other threads add or remove entries.
   */
  internal val selectAll: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAllOrderedByCreatedDate: MutableList<Query<*>> = copyOnWriteList()

  internal val selectByDictationId: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Columns are read by position, so indices 0 to 7 rely on SELECT * returning the table's columns
   * in this order. Every column except teamId at index 3 is asserted non-null with !!, so a NULL
   * in any other column throws during mapping.
   */
  override fun <T : Any> selectAll(mapper: (
    dictationId: String,
    targetState: Long,
    speechRecognitionLanguageCode: String,
    teamId: String?,
    uploadState: Long,
    retryCount: Long,
    numberOfSpeakers: Long,
    createdMillisecondsUtc: Long
  ) -> T): Query<T> = Query(1919783709, selectAll, driver, "QueuedDictation.sq", "selectAll", "SELECT * FROM QueuedDictationEntity") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!
    )
  }

  override fun selectAll(): Query<QueuedDictationEntity> = selectAll { dictationId, targetState, speechRecognitionLanguageCode, teamId, uploadState, retryCount, numberOfSpeakers, createdMillisecondsUtc ->
    QueuedDictationEntity(
      dictationId,
      targetState,
      speechRecognitionLanguageCode,
      teamId,
      uploadState,
      retryCount,
      numberOfSpeakers,
      createdMillisecondsUtc
    )
  }

  /**
   * Ascending order returns the oldest createdMillisecondsUtc first; SQL gives no defined order
   * between rows with equal timestamps.
   */
  override fun <T : Any> selectAllOrderedByCreatedDate(mapper: (
    dictationId: String,
    targetState: Long,
    speechRecognitionLanguageCode: String,
    teamId: String?,
    uploadState: Long,
    retryCount: Long,
    numberOfSpeakers: Long,
    createdMillisecondsUtc: Long
  ) -> T): Query<T> = Query(1898030383, selectAllOrderedByCreatedDate,
      driver, "QueuedDictation.sq", "selectAllOrderedByCreatedDate", "SELECT * FROM QueuedDictationEntity ORDER BY createdMillisecondsUtc  ASC") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!
    )
  }

  override fun selectAllOrderedByCreatedDate(): Query<QueuedDictationEntity> = selectAllOrderedByCreatedDate { dictationId, targetState, speechRecognitionLanguageCode, teamId, uploadState, retryCount, numberOfSpeakers, createdMillisecondsUtc ->
    QueuedDictationEntity(
      dictationId,
      targetState,
      speechRecognitionLanguageCode,
      teamId,
      uploadState,
      retryCount,
      numberOfSpeakers,
      createdMillisecondsUtc
    )
  }

  /**
   * Unlike the other two reads, this SQL needs a bound argument, so the Query comes from
   * SelectByDictationIdQuery, which stores dictationId and binds it on each execution.
   */
  override fun <T : Any> selectByDictationId(dictationId: String, mapper: (
    dictationId: String,
    targetState: Long,
    speechRecognitionLanguageCode: String,
    teamId: String?,
    uploadState: Long,
    retryCount: Long,
    numberOfSpeakers: Long,
    createdMillisecondsUtc: Long
  ) -> T): Query<T> = SelectByDictationIdQuery(dictationId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!
    )
  }

  override fun selectByDictationId(dictationId: String): Query<QueuedDictationEntity> = selectByDictationId(dictationId) { dictationId_, targetState, speechRecognitionLanguageCode, teamId, uploadState, retryCount, numberOfSpeakers, createdMillisecondsUtc ->
    QueuedDictationEntity(
      dictationId_,
      targetState,
      speechRecognitionLanguageCode,
      teamId,
      uploadState,
      retryCount,
      numberOfSpeakers,
      createdMillisecondsUtc
    )
  }

  override fun deleteByDictationId(dictationId: String) {
    // Bind positions start at 1 and the trailing 1 is the parameter count; deleting an id that is
    // not present changes zero rows and raises no error.
    driver.execute(1843861456, """DELETE FROM QueuedDictationEntity WHERE dictationId = ?""", 1) {
          bindString(1, dictationId)
        }
        // notifyQueries tells each query in the three lists that its data changed; a delete can
        // shrink any of the three results, so all three are passed.
        notifyQueries(1843861456, {database.queuedDictationQueries.selectByDictationId + database.queuedDictationQueries.selectAllOrderedByCreatedDate + database.queuedDictationQueries.selectAll})
      }

      // Updates the existing row; inserts a new one if none exists yet.
      override fun upsertUploadQueue(
        dictationId: String,
        targetState: Long,
        speechRecognitionLanguageCode: String,
        teamId: String?,
        uploadState: Long,
        retryCount: Long,
        numberOfSpeakers: Long
      ) {
        // The UPDATE runs first and overwrites seven columns of the row with this dictationId. It
        // leaves createdMillisecondsUtc untouched, so an existing entry keeps its place in the
        // created-date order. If no row matches, it changes nothing.
        driver.execute(-1109897110, """
    |UPDATE QueuedDictationEntity
    |    SET
    |    dictationId=?,
    |    targetState=?,
    |    speechRecognitionLanguageCode=?,
    |    teamId=?,
    |    uploadState=?,
    |    retryCount=?,
    |    numberOfSpeakers=?
    |    WHERE dictationId = ?
    """.trimMargin(), 8) {
      // dictationId is bound twice: at position 1 as the new value and at position 8 in the WHERE
      // clause, so the key column is written back to itself.
      bindString(1, dictationId)
      bindLong(2, targetState)
      bindString(3, speechRecognitionLanguageCode)
      // A null teamId binds SQL NULL, which matches the nullable teamId read at cursor index 3.
      bindString(4, teamId)
      bindLong(5, uploadState)
      bindLong(6, retryCount)
      bindLong(7, numberOfSpeakers)
      bindString(8, dictationId)
    }
    // INSERT OR IGNORE adds the row only when no constraint rejects it. createdMillisecondsUtc is
    // not in the column list, so its value comes from the table definition. If the table rejects a
    // duplicate dictationId, a row the UPDATE just changed turns this insert into a no-op instead
    // of an error.
    driver.execute(-1109897109, """
    |INSERT OR IGNORE INTO QueuedDictationEntity(
    |        dictationId,
    |        targetState,
    |        speechRecognitionLanguageCode,
    |        teamId,
    |        uploadState,
    |        retryCount,
    |        numberOfSpeakers
    |    )
    |    VALUES (
    |        ?,
    |        ?,
    |        ?,
    |        ?,
    |        ?,
    |        ?,
    |        ?
    |    )
    """.trimMargin(), 7) {
      bindString(1, dictationId)
      bindLong(2, targetState)
      bindString(3, speechRecognitionLanguageCode)
      bindString(4, teamId)
      bindLong(5, uploadState)
      bindLong(6, retryCount)
      bindLong(7, numberOfSpeakers)
    }
    // Runs once after both statements, so observers query again a single time, whichever of the
    // two statements changed a row.
    notifyQueries(-966516999, {database.queuedDictationQueries.selectByDictationId + database.queuedDictationQueries.selectAllOrderedByCreatedDate + database.queuedDictationQueries.selectAll})
  }

  /**
   * Passing selectByDictationId to the Query constructor is what puts observed instances in that
   * list, so writes reach them through notifyQueries.
   */
  private inner class SelectByDictationIdQuery<out T : Any>(
    val dictationId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectByDictationId, mapper) {
    /**
     * execute is called on every run, including runs after a notification, and binds the stored
     * dictationId each time.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-1085303777, """SELECT * FROM QueuedDictationEntity WHERE dictationId = ?""", 1) {
          bindString(1, dictationId)
        }

        /**
         * Names the source file and label of this query for logs and error messages.
         */
        override fun toString(): String = "QueuedDictation.sq:selectByDictationId"
      }
    }
