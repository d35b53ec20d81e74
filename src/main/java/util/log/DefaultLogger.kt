/*
 * Logs under one fixed tag: each level method maps to its LogLevel and hands off to log. log has
 * the formatter turn level, tag, message and error into one string, then passes that string to the
 * writer. No level filtering happens here, so every call reaches the writer.
 */
package util.log

class DefaultLogger(
    private val tag: String,
    private val formatter: LogFormatter,
    private val writer: LogWriter,
) : Logger {
    override fun v(
        message: String,
        error: String?,
    ) {
        log(
            logLevel = LogLevel.VERBOSE,
            tag = tag,
            message = message,
            error = error,
        )
    }

    override fun i(
        message: String,
        error: String?,
    ) {
        log(
            logLevel = LogLevel.INFO,
            tag = tag,
            message = message,
            error = error,
        )
    }

    override fun d(
        message: String,
        error: String?,
    ) {
        log(
            logLevel = LogLevel.DEBUG,
            tag = tag,
            message = message,
            error = error,
        )
    }

    override fun w(
        message: String,
        error: String?,
    ) {
        log(
            logLevel = LogLevel.WARNING,
            tag = tag,
            message = message,
            error = error,
        )
    }

    override fun e(
        message: String,
        error: String?,
    ) {
        log(
            logLevel = LogLevel.ERROR,
            tag = tag,
            message = message,
            error = error,
        )
    }

    /**
     * The tag parameter always receives this logger's own tag; how a null error appears is left to
     * the formatter.
     */
    private fun log(
        logLevel: LogLevel,
        tag: String,
        message: String,
        error: String?,
    ) {
        val formatted = formatter.format(
            logLevel = logLevel,
            tag = tag,
            message = message,
            error = error,
        )

        writer.write(formatted)
    }
}
