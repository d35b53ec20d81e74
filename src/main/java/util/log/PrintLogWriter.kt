/*
 * Sends every message to println unchanged, adds no time of its own and keeps no state.
 */
package util.log

/**
 * Prints each line to standard output; used where no platform writer is available.
 */
class PrintLogWriter : LogWriter {
    override val hasTimestamps: Boolean = false

    override fun write(message: String) {
        println(message)
    }
}
