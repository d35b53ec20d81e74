/*
 * Builds one log line from its parts. A null error adds nothing, but an empty error still adds the
 * " | " separator.
 */
package util.log

/**
 * Formats a log call as "LEVEL/tag: message", with " | error" appended when an error is given.
 */
class SpeechLiveLogFormatter : LogFormatter {
    override fun format(
        logLevel: LogLevel,
        tag: String,
        message: String,
        error: String?,
    ): String = buildString {
        append(logLevel.name).append('/').append(tag).append(": ").append(message)
        if (error != null) {
            append(" | ").append(error)
        }
    }
}
