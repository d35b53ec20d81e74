/*
 * Fans each log call out to every logger in the list, in list order, passing message and error
 * unchanged. An empty list makes construction fail with IllegalArgumentException.
 */
package util.log

class CombinedLogger(
    private val loggers: List<Logger>,
) : Logger {
    override fun v(
        message: String,
        error: String?,
    ) {
        loggers.forEach { it.v(message, error) }
    }

    override fun i(
        message: String,
        error: String?,
    ) {
        loggers.forEach { it.i(message, error) }
    }

    override fun d(
        message: String,
        error: String?,
    ) {
        loggers.forEach { it.d(message, error) }
    }

    override fun w(
        message: String,
        error: String?,
    ) {
        loggers.forEach { it.w(message, error) }
    }

    override fun e(
        message: String,
        error: String?,
    ) {
        loggers.forEach { it.e(message, error) }
    }

    /**
     * Runs once loggers is assigned, so no instance exists without a logger.
     */
    init {
        require(loggers.isNotEmpty()) { "Must provide at least one Logger as argument" }
    }
}
