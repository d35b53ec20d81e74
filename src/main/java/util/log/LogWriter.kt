/*
 * Receives each formatted log string; also exposes a hasTimestamps flag.
 */
package util.log

interface LogWriter {
    val hasTimestamps: Boolean
    fun write(message: String)
}
