package util.io

/**
 * Multiplatform InputStream
 * Allows callers to read data in chunks; callers should call close() when done
 */
interface SLInputStream {
    /** Closes this file handle */
    fun close()

    /**
     * Attempts to read bytes into the byte buffer
     *
     * @return any negative value if there is an error or if the end of the file has been reached
     *  Otherwise, it returns the number of bytes read
     */
    fun read(buffer: ByteArray): Long
}
