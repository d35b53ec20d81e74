/*
 * Pairs a database file name with its SQLDelight schema.
 */
package util.io.db

import com.squareup.sqldelight.db.SqlDriver

data class DatabaseDefinition(
    val name: String,
    val schema: SqlDriver.Schema,
)
