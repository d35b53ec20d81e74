/*
 * Turns a level, tag, message and optional error into one string.
 */
package util.log

interface LogFormatter {
    fun format(
        logLevel: LogLevel,
        tag: String,
        message: String,
        error: String? = null,
    ): String
}
