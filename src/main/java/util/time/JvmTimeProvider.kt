/*
 * Reports the current time from the JVM system clock as epoch milliseconds, read anew on every
 * access.
 */
package util.time

class JvmTimeProvider : TimeProvider {

    override val millisecondsUtc: Long
        get() = System.currentTimeMillis()
}
