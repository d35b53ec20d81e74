/*
 * Reads a disk file through a FileInputStream opened at construction; read returns the byte count,
 * or -1 at end of file.
 */
package util.io

import java.io.FileInputStream

class AndroidInputStream(absolutePath: String) : SLInputStream {

    private var fileInputStream: FileInputStream = FileInputStream(java.io.File(absolutePath))

    override fun read(buffer: ByteArray): Long {
        return fileInputStream.read(buffer).toLong()
    }

    override fun close() {
        fileInputStream.close()
    }
}
