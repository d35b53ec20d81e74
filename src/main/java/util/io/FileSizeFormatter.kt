/*
 * Turns a byte count into a human-readable size string.
 */
package util.io

interface FileSizeFormatter {
    fun format(bytes: Long): String
}
