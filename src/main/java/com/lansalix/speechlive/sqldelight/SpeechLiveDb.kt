/*
 * Bundles the four query groups behind one Transacter, builds the database from a SqlDriver and
 * exposes the schema for its tables.
 */
package com.lansalix.speechlive.sqldelight

import com.lansalix.speechlive.sqldelight.speechliveclientlib.newInstance
import com.lansalix.speechlive.sqldelight.speechliveclientlib.schema
import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver

interface SpeechLiveDb : Transacter {
  val attachmentQueries: AttachmentQueries

  val userQueries: UserQueries

  val dictationQueries: DictationQueries

  val queuedDictationQueries: QueuedDictationQueries
  companion object {
    /**
     * The getter looks the schema up again on each access.
     */
    val Schema: SqlDriver.Schema
      get() = SpeechLiveDb::class.schema

    /**
     * This operator lets callers write SpeechLiveDb(driver).
     */
    operator fun invoke(driver: SqlDriver): SpeechLiveDb = SpeechLiveDb::class.newInstance(driver)
  }
}
