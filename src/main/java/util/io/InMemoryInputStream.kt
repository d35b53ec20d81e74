/*
 * Copies an InMemoryFile's bytes into caller buffers, keeping a running count of bytes read across
 * calls so each read continues where the last stopped.
 */
package util.io

class InMemoryInputStream(file: InMemoryFile) : SLInputStream {

    lateinit var file: InMemoryFile

    var totalRead = 0

    init {
        this.file = file
    }

    override fun read(buffer: ByteArray): Long {
        var bytesToRead = buffer.size
        val remainingToRead = file.sizeBytes - totalRead
        val fileBytes = file.readBytes()

        // Caps the read at what is left, so at the end it returns 0. Example: 10 bytes left and an
        // 8-byte buffer read 8, then 2.
        if (remainingToRead <= bytesToRead) bytesToRead = remainingToRead.toInt()

        for (i in 0 until bytesToRead) {
            buffer[i] = fileBytes[totalRead + i]
        }
        totalRead += bytesToRead
        return bytesToRead.toLong()
    }

    override fun close() {
        // no op
    }
}
