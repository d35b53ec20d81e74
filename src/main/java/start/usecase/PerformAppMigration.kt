package start.usecase

interface PerformAppMigration {
    /**
     * Unique ID used for identifying and persisting the state of migrations
     */
    val id: String
    /**
     * Returns false to mark the migration failed; the runner then stops at it.
     */
    suspend operator fun invoke(): Boolean
}
