/*
 * Passed as the Logger to code under test; each of the five levels ignores both its message and
 * its error.
 */
package util.log

/**
 * A Logger for tests that drops every message.
 */
object SilentLogger : Logger {
    override fun v(message: String, error: String?) {}
    override fun i(message: String, error: String?) {}
    override fun d(message: String, error: String?) {}
    override fun w(message: String, error: String?) {}
    override fun e(message: String, error: String?) {}
}
