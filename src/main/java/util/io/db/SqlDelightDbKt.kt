/*
 * Builds the core SpeechLiveDb over speechlive.db, opening it through SqlDriverFactory with the
 * passphrase from the encryption provider.
 */
@file:JvmName("SqlDelightDbKt")

package util.io.db

import com.lansalix.speechlive.sqldelight.SpeechLiveDb
import com.squareup.sqldelight.db.SqlDriver

import util.encryption.EncryptionProvider

/**
 * When non-null, this driver is used as is and the passphrase is never read.
 */
internal var overrideSqlDriver: SqlDriver? = null

internal val coreDatabaseDefinition = DatabaseDefinition("speechlive.db", SpeechLiveDb.Schema)

fun initializeCoreDatabase(encryptionProvider: EncryptionProvider): SpeechLiveDb {
    return SpeechLiveDb(
        driver = overrideSqlDriver ?: SqlDriverFactory(
            coreDatabaseDefinition,
            encryptionProvider.databaseEncryptionPassphrase,
        ).createDriver()
    )
}
