/*
 * Declares one read-only timestamp in milliseconds, which JvmTimeProvider fills from the system
 * clock.
 */
package util.time

interface TimeProvider {

    val millisecondsUtc: Long
}
