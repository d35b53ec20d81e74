/*
 * Five level methods taking a message and an optional error string, null by default, implemented
 * by DefaultLogger and CombinedLogger.
 */
package util.log

interface Logger {
    fun v(
        message: String,
        error: String? = null,
    )

    fun i(
        message: String,
        error: String? = null,
    )

    fun d(
        message: String,
        error: String? = null,
    )

    fun w(
        message: String,
        error: String? = null,
    )

    fun e(
        message: String,
        error: String? = null,
    )
}
