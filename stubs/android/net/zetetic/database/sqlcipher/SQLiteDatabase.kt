// Stand-in for SQLCipher for Android's SQLiteDatabase (see SupportOpenHelperFactory.kt): the file is
// opened by the framework SQLite; the key is taken and not applied.
package net.zetetic.database.sqlcipher

import android.database.sqlite.SQLiteDatabase as FrameworkDatabase

/**
 * A database opened by [openDatabase], with the members the app calls.
 */
class SQLiteDatabase private constructor(private val db: FrameworkDatabase) {

    var version: Int
        get() = db.version
        set(value) { db.version = value }

    /** Runs [sql] as given, statements that return rows included. */
    fun rawExecSQL(sql: String) {
        db.rawQuery(sql, null).use { it.moveToFirst() }
    }

    fun close() = db.close()

    companion object {
        const val OPEN_READWRITE = FrameworkDatabase.OPEN_READWRITE

        // The password and the hook are ignored, where SQLCipher keys the file with the password
        // and calls the hook around keying.
        @JvmStatic
        fun openDatabase(
            path: String,
            password: String,
            factory: FrameworkDatabase.CursorFactory?,
            flags: Int,
            errorHandler: android.database.DatabaseErrorHandler?,
            hook: Any?,
        ): SQLiteDatabase = SQLiteDatabase(FrameworkDatabase.openDatabase(path, factory, flags, errorHandler))
    }
}
