/*
 * Severity levels, ordered by ordinal from VERBOSE up to ERROR.
 */
package util.log

enum class LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARNING,
    ERROR,
}
