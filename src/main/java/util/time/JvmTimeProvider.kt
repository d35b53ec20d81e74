package util.time

/**
 * Reads the JVM wall clock, so values can jump if the system clock is changed.
 */
class JvmTimeProvider : TimeProvider {

    override fun getMillisecondsUtc(): Long = System.currentTimeMillis()
}
