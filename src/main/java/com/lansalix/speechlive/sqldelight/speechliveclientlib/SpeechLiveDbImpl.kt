/*
 * Defines the SQLite schema for a local store of users, dictations, queued dictation uploads and
 * attachments, and builds the database object that hands out one query class per table. Callers
 * reach the schema and the implementation through extension members on SpeechLiveDb::class, so the
 * internal class stays hidden. The driver runs Schema.create on a fresh database and
 * Schema.migrate on an older one, and both paths must end in the same tables and columns at the
 * version Schema reports. All query objects share one driver and the transaction support inherited
 * from TransacterImpl.
 */
package com.lansalix.speechlive.sqldelight.speechliveclientlib

import com.lansalix.speechlive.sqldelight.SpeechLiveDb
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import kotlin.reflect.KClass

/**
 * Lets code that only knows the public SpeechLiveDb type pass SpeechLiveDb::class.schema to a
 * driver factory, which needs the version and the create and migrate steps before any query runs.
 */
public val KClass<SpeechLiveDb>.schema: SqlDriver.Schema
  get() = SpeechLiveDbImpl.Schema

/**
 * Wraps the driver in the internal implementation; the driver is expected to have been built with
 * the schema above, so the tables already exist when queries run.
 */
public fun KClass<SpeechLiveDb>.newInstance(driver: SqlDriver): SpeechLiveDb =
    SpeechLiveDbImpl(driver)

/**
 * Each query object receives this instance as its transacter and the same driver, so queries on
 * different tables can run inside one transaction started here.
 */
internal class SpeechLiveDbImpl(driver: SqlDriver) : TransacterImpl(driver), SpeechLiveDb {
  override val attachmentQueries: AttachmentQueriesImpl = AttachmentQueriesImpl(this, driver)

  override val dictationQueries: DictationQueriesImpl = DictationQueriesImpl(this, driver)

  override val queuedDictationQueries: QueuedDictationQueriesImpl = QueuedDictationQueriesImpl(this,
      driver)

  override val userQueries: UserQueriesImpl = UserQueriesImpl(this, driver)

  // create and migrate issue raw statements rather than going through the query classes; each call
  // passes a null identifier, so the statement is not cached, and 0 bound parameters.
  public object Schema : SqlDriver.Schema {
    // Must be one more than the highest step in migrate: the last block runs for oldVersion <= 7
    // and brings a database to 8.
    override val version: Int
      get() = 8

    // Builds the current shape in one pass, with every column that migrate adds later already
    // present, so a new install never runs the migration steps.
    override fun create(driver: SqlDriver) {
      // SQLite has no boolean type, so isTrial, isCurrent and isMfaRequirementSatisfied are stored
      // as INTEGER; the last three columns carry defaults because migrate adds them to existing
      // tables.
      driver.execute(null, """
          |CREATE TABLE UserEntity (
          |    id TEXT NOT NULL PRIMARY KEY,
          |    email TEXT NOT NULL,
          |    region TEXT NOT NULL,
          |    roleIds TEXT NOT NULL,
          |    subscriptionId INTEGER NOT NULL,
          |    subscriptionState TEXT NOT NULL,
          |    name TEXT NOT NULL,
          |    subscriptionPackageId TEXT NOT NULL,
          |    isTrial INTEGER NOT NULL,
          |    isCurrent INTEGER NOT NULL,
          |    subscriptionName TEXT NOT NULL DEFAULT '',
          |    isMfaRequirementSatisfied INTEGER NOT NULL DEFAULT 0,
          |    serviceId TEXT NOT NULL DEFAULT ''
          |)
          """.trimMargin(), 0)
      // originalId is nullable and UNIQUE and points at another row of the same table; SQLite lets
      // many rows hold NULL there, but at most one row can name a given original id.
      driver.execute(null, """
          |CREATE TABLE DictationEntity (
          |    id TEXT NOT NULL PRIMARY KEY,
          |    stateId INTEGER NOT NULL,
          |    isArchived INTEGER NOT NULL,
          |    authorId TEXT NOT NULL,
          |    authorName TEXT NOT NULL,
          |    lastModifiedByUserId TEXT NOT NULL,
          |    lastModifiedByUserName TEXT NOT NULL,
          |    priority INTEGER NOT NULL,
          |    hasTranscription INTEGER NOT NULL,
          |    hasAttachments INTEGER NOT NULL,
          |    originalMetadataFileHash TEXT NOT NULL,
          |    lastModifiedMillisecondsUtc INTEGER NOT NULL,
          |    uploadedMillisecondsUtc INTEGER NOT NULL,
          |    createdMillisecondsLocal INTEGER NOT NULL,
          |    title TEXT NOT NULL,
          |    workType TEXT NOT NULL,
          |    category TEXT NOT NULL,
          |    comment TEXT NOT NULL,
          |    department TEXT NOT NULL,
          |    keyword TEXT NOT NULL,
          |    dpmBarcode TEXT NOT NULL,
          |    custom1 TEXT NOT NULL,
          |    custom2 TEXT NOT NULL,
          |    custom3 TEXT NOT NULL,
          |    custom4 TEXT NOT NULL,
          |    custom5 TEXT NOT NULL,
          |    audioFileName TEXT NOT NULL,
          |    durationMilliseconds INTEGER NOT NULL,
          |    audioTypeId INTEGER NOT NULL,
          |    audioFormatId INTEGER NOT NULL,
          |    numOfChannels INTEGER NOT NULL,
          |    sampleRate INTEGER NOT NULL,
          |    byteRate INTEGER NOT NULL,
          |    blockAlign INTEGER NOT NULL,
          |    bitsPerSample INTEGER NOT NULL,
          |    originalId TEXT UNIQUE,
          |    assigneeId TEXT NOT NULL DEFAULT '',
          |    assigneeName TEXT NOT NULL DEFAULT '',
          |    assigneeTypeId INTEGER NOT NULL DEFAULT -1,
          |    dueDateMillisecondsUtc INTEGER NOT NULL DEFAULT 0,
          |    createDateTimeMillisecondsUtc INTEGER NOT NULL DEFAULT 0,
          |    FOREIGN KEY (originalId) REFERENCES DictationEntity(id)
          |)
          """.trimMargin(), 0)
      // Keyed by dictationId, so a dictation can be queued only once, and there is no foreign key
      // to DictationEntity. The created default is STRFTIME seconds times 1000, so it has
      // whole-second precision, e.g. 1700 seconds becomes 1700000.
      driver.execute(null, """
          |CREATE TABLE QueuedDictationEntity (
          |    dictationId TEXT NOT NULL PRIMARY KEY,
          |    targetState INTEGER NOT NULL,
          |    speechRecognitionLanguageCode TEXT NOT NULL DEFAULT '',
          |    teamId TEXT,
          |    uploadState INTEGER NOT NULL,
          |    retryCount INTEGER NOT NULL,
          |    createdMillisecondsUtc INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'now') * 1000),
          |    numberOfSpeakers INTEGER NOT NULL DEFAULT 1
          |)
          """.trimMargin(), 0)
      // Each attachment must name a dictation through dictationId, and originalId follows the same
      // unique self-reference rule as in DictationEntity.
      driver.execute(null, """
          |CREATE TABLE AttachmentEntity (
          |    id TEXT NOT NULL PRIMARY KEY,
          |    dictationId TEXT NOT NULL,
          |    name TEXT NOT NULL,
          |    sizeBytes INTEGER NOT NULL,
          |    originalFileHash TEXT NOT NULL,
          |    createdMillisecondsUtc INTEGER NOT NULL,
          |    uploadedMillisecondsUtc INTEGER NOT NULL,
          |    lastModifiedMillisecondsUtc INTEGER NOT NULL,
          |    mimeType TEXT NOT NULL,
          |    categoryId TEXT NOT NULL,
          |    createdByUserId TEXT NOT NULL,
          |    modifiedByUserId TEXT NOT NULL,
          |    originalId TEXT UNIQUE,
          |    FOREIGN KEY (originalId) REFERENCES AttachmentEntity(id),
          |    FOREIGN KEY (dictationId) REFERENCES DictationEntity(id)
          |)
          """.trimMargin(), 0)
    }

    // Each block is guarded by oldVersion <= k && newVersion > k and the blocks run in ascending
    // k, so an upgrade applies every step in between once. For oldVersion 3 and newVersion 8 the
    // blocks for k = 3, 4, 5, 6 and 7 run and the first two are skipped. The order matters: the k
    // = 7 block alters QueuedDictationEntity, which the k = 5 block creates.
    override fun migrate(
      driver: SqlDriver,
      oldVersion: Int,
      newVersion: Int
    ) {
      // SQLite's ALTER TABLE ADD COLUMN cannot add a UNIQUE column, so both tables are rebuilt:
      // create a copy that has originalId, copy the rows, drop the old table and rename the copy.
      if (oldVersion <= 1 && newVersion > 1) {
        driver.execute(null, """
            |CREATE TABLE IF NOT EXISTS DictationEntity_TMP (
            |    id TEXT NOT NULL PRIMARY KEY,
            |    stateId INTEGER NOT NULL,
            |    isArchived INTEGER NOT NULL,
            |    authorId TEXT NOT NULL,
            |    authorName TEXT NOT NULL,
            |    lastModifiedByUserId TEXT NOT NULL,
            |    lastModifiedByUserName TEXT NOT NULL,
            |    priority INTEGER NOT NULL,
            |    hasTranscription INTEGER NOT NULL,
            |    hasAttachments INTEGER NOT NULL,
            |    originalMetadataFileHash TEXT NOT NULL,
            |    lastModifiedMillisecondsUtc INTEGER NOT NULL,
            |    uploadedMillisecondsUtc INTEGER NOT NULL,
            |    createdMillisecondsLocal INTEGER NOT NULL,
            |    title TEXT NOT NULL,
            |    workType TEXT NOT NULL,
            |    category TEXT NOT NULL,
            |    comment TEXT NOT NULL,
            |    department TEXT NOT NULL,
            |    keyword TEXT NOT NULL,
            |    dpmBarcode TEXT NOT NULL,
            |    custom1 TEXT NOT NULL,
            |    custom2 TEXT NOT NULL,
            |    custom3 TEXT NOT NULL,
            |    custom4 TEXT NOT NULL,
            |    custom5 TEXT NOT NULL,
            |    audioFileName TEXT NOT NULL,
            |    durationMilliseconds INTEGER NOT NULL,
            |    audioTypeId INTEGER NOT NULL,
            |    audioFormatId INTEGER NOT NULL,
            |    numOfChannels INTEGER NOT NULL,
            |    sampleRate INTEGER NOT NULL,
            |    byteRate INTEGER NOT NULL,
            |    blockAlign INTEGER NOT NULL,
            |    bitsPerSample INTEGER NOT NULL,
            |    originalId TEXT UNIQUE,
            |    FOREIGN KEY (originalId) REFERENCES DictationEntity_TMP(id)
            |)
            """.trimMargin(), 0)
        // Every copied row gets NULL for originalId, so no existing dictation is linked to an
        // original after the upgrade.
        driver.execute(null, """
            |INSERT INTO DictationEntity_TMP (id, stateId, isArchived, authorId, authorName, lastModifiedByUserId, lastModifiedByUserName, priority, hasTranscription, hasAttachments, originalMetadataFileHash, lastModifiedMillisecondsUtc, uploadedMillisecondsUtc, createdMillisecondsLocal, title, workType, category, comment, department, keyword, dpmBarcode, custom1, custom2, custom3, custom4, custom5, audioFileName, durationMilliseconds, audioTypeId, audioFormatId, numOfChannels, sampleRate, byteRate, blockAlign, bitsPerSample, originalId)
            |SELECT id, stateId, isArchived, authorId, authorName, lastModifiedByUserId, lastModifiedByUserName, priority, hasTranscription, hasAttachments, originalMetadataFileHash, lastModifiedMillisecondsUtc, uploadedMillisecondsUtc, createdMillisecondsLocal, title, workType, category, comment, department, keyword, dpmBarcode, custom1, custom2, custom3, custom4, custom5, audioFileName, durationMilliseconds, audioTypeId, audioFormatId, numOfChannels, sampleRate, byteRate, blockAlign, bitsPerSample, NULL FROM DictationEntity
            """.trimMargin(), 0)
        // Runs only after the copy above has taken all rows; reversing these two steps would lose
        // the data.
        driver.execute(null, "DROP TABLE DictationEntity", 0)
        driver.execute(null, "ALTER TABLE DictationEntity_TMP RENAME TO DictationEntity", 0)
        // Attachments are rebuilt after dictations, so the copy's foreign key on dictationId names
        // the already rebuilt DictationEntity.
        driver.execute(null, """
            |CREATE TABLE IF NOT EXISTS AttachmentEntity_TMP (
            |    id TEXT NOT NULL PRIMARY KEY,
            |    dictationId TEXT NOT NULL,
            |    name TEXT NOT NULL,
            |    sizeBytes INTEGER NOT NULL,
            |    originalFileHash TEXT NOT NULL,
            |    createdMillisecondsUtc INTEGER NOT NULL,
            |    uploadedMillisecondsUtc INTEGER NOT NULL,
            |    lastModifiedMillisecondsUtc INTEGER NOT NULL,
            |    mimeType TEXT NOT NULL,
            |    categoryId TEXT NOT NULL,
            |    createdByUserId TEXT NOT NULL,
            |    modifiedByUserId TEXT NOT NULL,
            |    originalId TEXT UNIQUE,
            |    FOREIGN KEY (originalId) REFERENCES AttachmentEntity_TMP(id),
            |    FOREIGN KEY (dictationId) REFERENCES DictationEntity(id)
            |)
            """.trimMargin(), 0)
        // As with dictations, originalId starts as NULL for every copied attachment.
        driver.execute(null, """
            |INSERT INTO AttachmentEntity_TMP(id, dictationId, name, sizeBytes, originalFileHash, createdMillisecondsUtc, uploadedMillisecondsUtc, lastModifiedMillisecondsUtc, mimeType, categoryId, createdByUserId, modifiedByUserId, originalId)
            |SELECT id, dictationId, name, sizeBytes, originalFileHash, createdMillisecondsUtc, uploadedMillisecondsUtc, lastModifiedMillisecondsUtc, mimeType, categoryId, createdByUserId, modifiedByUserId, NULL FROM AttachmentEntity
            """.trimMargin(), 0)
        driver.execute(null, "DROP TABLE AttachmentEntity", 0)
        driver.execute(null, "ALTER TABLE AttachmentEntity_TMP RENAME TO AttachmentEntity", 0)
      }
      // SQLite requires a non-null default when ADD COLUMN declares NOT NULL, which is why each
      // column added here and below carries a DEFAULT that fills the existing rows.
      if (oldVersion <= 2 && newVersion > 2) {
        driver.execute(null, "ALTER TABLE UserEntity ADD COLUMN subscriptionName TEXT NOT NULL DEFAULT ''",
            0)
        driver.execute(null, """
            |ALTER TABLE UserEntity ADD COLUMN isMfaRequirementSatisfied INTEGER NOT NULL DEFAULT 0
            """.trimMargin(), 0)
      }
      if (oldVersion <= 3 && newVersion > 3) {
        driver.execute(null, "ALTER TABLE UserEntity ADD COLUMN serviceId TEXT NOT NULL DEFAULT ''",
            0)
        // Overwrites the empty default on every existing user row with one fixed service value;
        // rows inserted later must supply serviceId themselves or keep the empty string.
        driver.execute(null, "UPDATE UserEntity SET serviceId = \"speechlive\"", 0)
        // Existing dictations receive an empty assignee id and name and an assignee type of -1,
        // the same defaults create uses.
        driver.execute(null, "ALTER TABLE DictationEntity ADD COLUMN assigneeId TEXT NOT NULL " +
            "DEFAULT ''", 0)
        driver.execute(null, "ALTER TABLE DictationEntity ADD COLUMN assigneeName TEXT NOT NULL " +
            "DEFAULT ''", 0)
        driver.execute(null, "ALTER TABLE DictationEntity ADD COLUMN assigneeTypeId INTEGER " +
            "NOT NULL DEFAULT -1", 0)
      }
      // Existing dictations get a due date of 0.
      if (oldVersion <= 4 && newVersion > 4) {
        driver.execute(null, """
            |ALTER TABLE DictationEntity ADD COLUMN dueDateMillisecondsUtc INTEGER NOT NULL DEFAULT 0
            """.trimMargin(), 0)
      }
      // IF NOT EXISTS keeps this step from failing if the table is already present. This form of
      // the table lacks numberOfSpeakers, which the k = 7 block adds, so the migrated table
      // matches the one from create only after both steps.
      if (oldVersion <= 5 && newVersion > 5) {
        driver.execute(null, """
            |CREATE TABLE IF NOT EXISTS QueuedDictationEntity (
            |                                                   dictationId TEXT NOT NULL PRIMARY KEY,
            |                                                   targetState INTEGER NOT NULL,
            |                                                   speechRecognitionLanguageCode TEXT NOT NULL DEFAULT '',
            |                                                   teamId TEXT,
            |                                                   uploadState INTEGER NOT NULL,
            |                                                   retryCount INTEGER NOT NULL,
            |                                                   createdMillisecondsUtc INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'now') * 1000)
            |                                               )
            """.trimMargin(), 0)
      }
      // Existing dictations get 0 for createDateTimeMillisecondsUtc, the same default create uses.
      if (oldVersion <= 6 && newVersion > 6) {
        driver.execute(null, """
            |ALTER TABLE DictationEntity ADD COLUMN createDateTimeMillisecondsUtc INTEGER NOT NULL DEFAULT 0
            """.trimMargin(), 0)
      }
      // Queued entries from before version 8 get numberOfSpeakers 1, matching the default in
      // create.
      if (oldVersion <= 7 && newVersion > 7) {
        driver.execute(null, """
            |ALTER TABLE QueuedDictationEntity ADD COLUMN numberOfSpeakers INTEGER NOT NULL DEFAULT 1
            """.trimMargin(), 0)
      }
    }
  }
}
