/*
 * Creates an Android SQLDelight driver for a database definition whose file is opened through
 * SQLCipher's open-helper factory, keyed with the passphrase's UTF-8 bytes.
 */
package util.io.db

import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver

import net.zetetic.database.sqlcipher.SupportOpenHelperFactory

import util.appContext

class SqlDriverFactory(
    private val databaseDefinition: DatabaseDefinition,
    private val passphrase: String,
) {
    /**
     * Each call builds a new factory and driver.
     */
    fun createDriver(): SqlDriver {
        val supportFactory = SupportOpenHelperFactory(passphrase.toByteArray(charset = Charsets.UTF_8))

        return AndroidSqliteDriver(
            schema = databaseDefinition.schema,
            context = appContext,
            name = databaseDefinition.name,
            factory = supportFactory,
        )
    }
}
