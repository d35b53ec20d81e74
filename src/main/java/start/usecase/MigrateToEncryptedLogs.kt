/*
 * Migration that deletes every child of the logs directory, then logs the deletion and always
 * reports success.
 */
package start.usecase

import util.io.Directory
import util.log.Logger

class MigrateToEncryptedLogs(
    private val logsDir: Directory,
    private val logger: Logger,
): PerformAppMigration {

    override val id = "f9482e7b-e4f2-4ae4-8ab2-5f94677ee76d"

    override suspend fun invoke(): Boolean {
        logsDir.children.forEach { it.delete() }
        logger.i("Plaintext logs deleted")
        return true
    }
}
