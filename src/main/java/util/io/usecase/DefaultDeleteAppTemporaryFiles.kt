package util.io.usecase

import util.io.Directory
import util.log.Logger

/**
 * Deletes the contents of the app's temporary directory, logging a warning if that fails.
 */
internal class DefaultDeleteAppTemporaryFiles(
    private val appTmpDirectory: Directory,
    private val logger: Logger
) : DeleteAppTemporaryFiles {

    /**
     * Any failure is logged as a warning and not rethrown, so callers never see an exception from
     * this.
     */
    override suspend operator fun invoke() {
        try {
            // A failure on one child stops the loop; later children are left in place.
            appTmpDirectory.children.forEach { it.delete() }
            logger.i("Temporary files deleted.")
        } catch (throwable: Throwable) {
            logger.w("Error deleting temporary files: ${throwable.stackTraceToString()}")
        }
    }
}
