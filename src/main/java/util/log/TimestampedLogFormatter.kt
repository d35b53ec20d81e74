/*
 * Wraps another LogFormatter: it formats the call with the wrapped formatter and puts the current
 * UTC time, to the millisecond, and a space in front.
 */
package util.log

import util.time.TimeFormatter
import util.time.TimeProvider

/**
 * Puts the current UTC time in front of each line that [timestampFormatter] formats.
 */
class TimestampedLogFormatter(
    private val timestampFormatter: LogFormatter,
    private val timeProvider: TimeProvider,
    private val timeFormatter: TimeFormatter,
) : LogFormatter {
    override fun format(
        logLevel: LogLevel,
        tag: String,
        message: String,
        error: String?,
    ): String {
        // The time is read when the line is formatted, so it is when format is called rather than
        // anything the caller supplies.
        val time = timeFormatter.format(timeProvider.millisecondsUtc, TIME_FORMAT)
        return "$time ${timestampFormatter.format(logLevel, tag, message, error)}"
    }

    private companion object {
        const val TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS"
    }
}
