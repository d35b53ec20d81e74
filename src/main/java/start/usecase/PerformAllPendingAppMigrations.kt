/*
 * Runs the given migrations in list order, storing each outcome in settings under MIGRATION_STATE_
 * plus the migration id, so that a migration is attempted only while its stored state reads as
 * NOT_PERFORMED. The first migration that returns false or throws stops the run, and invoke then
 * returns false. The runner is itself a migration with its own id, so it can be nested in another
 * runner.
 */
package start.usecase

import util.analytics.error.ErrorReporter
import util.environment.Settings
import util.log.Logger

/**
 * Performs all pending migrations. One migration will not be performed again if settings flag for
 * migration is set to failed or successful.
 */
class PerformAllPendingAppMigrations(
    private val migrations: List<PerformAppMigration>,
    private val settings: Settings,
    private val logger: Logger,
    private val errorReporter: ErrorReporter,
): PerformAppMigration {

    override val id: String
        get() = "9a1283c6-3833-4780-8a89-7e76fdd6e165"

    private enum class MigrationState {
        NOT_PERFORMED, FAILED, SUCCESSFUL;

        companion object {
            /**
             * Any stored text that matches no constant, including the default for a missing key,
             * maps to NOT_PERFORMED.
             */
            fun fromName(name: String): MigrationState = values().firstOrNull { it.name == name } ?: NOT_PERFORMED
        }
    }

    override suspend fun invoke(): Boolean {
        // An empty list counts as success.
        if (migrations.isEmpty()) {
            logger.w("No migrations given.")
            return true
        }
        logger.i("Checking for pending app migrations to perform...")
        for (migration in migrations) {
            val settingsKey = KEY_PREFIX_MIGRATION_STATE + migration.id
            val migrationState = MigrationState.fromName(
                settings.get(
                    key = settingsKey,
                    defaultString = ""
                )
            )
            logger.i("Migration ${migration.id} state is $migrationState.")
            when (migrationState) {
                MigrationState.NOT_PERFORMED -> {
                    try {
                        logger.i("Performing migration ${migration.id}...")
                        val success = migration()
                        // The outcome is stored before returning so that a false result is
                        // remembered. For example, if migration x returns false, FAILED is written
                        // under MIGRATION_STATE_x, and the next run skips x and goes on to the
                        // later migrations.
                        settings.put(
                            key = settingsKey,
                            stringValue = (if (success) MigrationState.SUCCESSFUL else MigrationState.FAILED).name
                        )
                        if (!success) {
                            // has failed -> only perform migrations after this one if migration was successful
                            return false
                        }
                    } catch (t: Throwable) {
                        // No state is written when an exception is thrown, so the migration stays
                        // NOT_PERFORMED and is retried on the next run, where it again blocks the
                        // migrations after it.
                        logger.e("Error performing migration ${migration.id}", t.stackTraceToString())
                        errorReporter.report("Error performing migration ${migration.id}.\n${t.stackTraceToString()}")
                        return false
                    }
                }
                // Failed migrations are never retried, and the loop continues past them.
                MigrationState.FAILED -> {
                    logger.w("Skipping already failed migration...")
                }
                MigrationState.SUCCESSFUL -> {
                    logger.i("Skipping already successful migration...")
                }
            }
        }
        return true
    }

    companion object {
        /**
         * prefix + unique id
         */
        const val KEY_PREFIX_MIGRATION_STATE = "MIGRATION_STATE_"
    }
}
