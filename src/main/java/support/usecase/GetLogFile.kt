package support.usecase

/**
 * Export captured application logs into compressed file
 */
interface GetLogFile {

    /**
     * Create compressed log file
     */
    suspend operator fun invoke(): String?
}
