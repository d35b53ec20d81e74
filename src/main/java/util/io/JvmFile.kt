/*
 * Wraps a java.io.File to provide the File interface over one regular file, using Kotlin's file
 * extensions for text and byte I/O. The four write methods catch any Throwable, print its stack
 * trace and report false. The read methods, by contrast, let exceptions from the underlying call
 * reach the caller. move is built from copy followed by delete, and streaming reads are handed to
 * AndroidInputStream by absolute path.
 */
package util.io

import java.io.FileNotFoundException

class JvmFile(
    private val file: java.io.File,
) : File {
    override val absolutePath: String
        get() = file.absolutePath

    override val name: String
        get() = file.name

    override val sizeBytes: Long
        get() = file.length()

    override val remainingSpaceBytes: Long
        get() = file.freeSpace

    override val exists: Boolean
        get() = file.exists()

    override val lastModifiedMillisecondsUtc: Long
        get() = file.lastModified()

    override val pathComponents: List<String>
        get() = absolutePath.split(java.io.File.separator).filter { it.isNotEmpty() }

    /**
     * createNewFile returns false when the file already exists, and throws if the parent directory
     * is missing.
     */
    override fun create(): Boolean = file.createNewFile()
    override fun delete(): Boolean = file.delete()

    override fun append(content: String): Boolean {
        return try {
            file.appendText(content)
            true
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    override fun overwrite(content: String): Boolean {
        return try {
            file.writeText(content)
            true
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    override fun append(bytes: ByteArray): Boolean {
        return try {
            file.appendBytes(bytes)
            true
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    override fun overwrite(bytes: ByteArray): Boolean {
        return try {
            file.writeBytes(bytes)
            true
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    /**
     * This and the other read methods load the whole file into memory. A missing file surfaces as
     * FileNotFoundException here and in readText and readBytes.
     */
    @Throws(FileNotFoundException::class)
    override fun readLines(): List<String> {
        return file.readLines()
    }

    override fun readText(): String {
        return file.readText()
    }

    override fun readBytes(): ByteArray {
        return file.readBytes()
    }

    override fun toInputStream(): SLInputStream {
        return AndroidInputStream(absolutePath = absolutePath)
    }

    /**
     * The source is deleted only once the copy has succeeded; a failed delete leaves both copies
     * and returns false.
     */
    override fun move(absolutePath: String): Boolean =
        copy(absolutePath) && delete()

    override fun copy(absolutePath: String): Boolean {
        return try {
            // copyTo does not overwrite by default, so an existing destination throws and this
            // returns false. Missing parent directories of the destination are created.
            file.copyTo(java.io.File(absolutePath))
            true
        } catch (e: Throwable) {
            println("Error copying file from path ${this.absolutePath} to $absolutePath: ${e.message}")
            false
        }
    }
}
