// Stand-in for SQLCipher for Android (net.zetetic:sqlcipher-android): its native library is built
// for Android and cannot load on this host. The databases are opened by the framework SQLite that
// Robolectric runs, without encryption; the passphrase is taken and not applied.
package net.zetetic.database.sqlcipher

import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory

/**
 * Opens databases with the given passphrase; here through the framework SQLite.
 */
class SupportOpenHelperFactory(private val password: ByteArray) : SupportSQLiteOpenHelper.Factory {
    private val framework = FrameworkSQLiteOpenHelperFactory()

    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper =
        framework.create(configuration)
}
