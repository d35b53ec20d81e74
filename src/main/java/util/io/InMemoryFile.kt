/*
 * Simulates a file as an in-memory byte array plus an existence flag. Text is stored as UTF-8
 * bytes, and append and overwrite work whatever the flag says; reads return the stored content.
 * Create, delete and move only change the flag, and copy just reports success.
 */
package util.io

class InMemoryFile(override val absolutePath: String) : File {

    override val pathComponents: List<String>
        get() = absolutePath.split("/").filter { it.isNotEmpty() }

    private var content: ByteArray = byteArrayOf()

    override fun append(content: String): Boolean {
        this.content += content.toByteArray()
        return true
    }

    override fun overwrite(content: String): Boolean {
        this.content = content.toByteArray()
        return true
    }

    override fun append(bytes: ByteArray): Boolean {
        this.content += bytes
        return true
    }

    override fun overwrite(bytes: ByteArray): Boolean {
        this.content = bytes
        return true
    }

    /**
     * Splits on "\n" only; a trailing newline gives a final empty string, and empty content gives
     * one empty line.
     */
    override fun readLines(): List<String> = this.content.decodeToString().split("\n")

    override fun readText(): String = this.content.decodeToString()

    override fun readBytes(): ByteArray = this.content

    /**
     * Each stream keeps its own read position over this file's content.
     */
    override fun toInputStream(): SLInputStream =
        InMemoryInputStream(this)

    override val name: String
        get() = absolutePath.split("/").last()

    override val sizeBytes: Long
        get() = this.content.size.toLong()

    private var _exists = false
    override val exists: Boolean
        get() = _exists

    override fun create(): Boolean {
        _exists = true
        return exists
    }

    override fun delete(): Boolean {
        _exists = false
        return !exists
    }

    /**
     * A move to a different path clears the existence flag; absolutePath itself never changes.
     */
    override fun move(absolutePath: String): Boolean {
        if (absolutePath != this.absolutePath) {
            _exists = false
        }
        return true
    }

    override fun copy(absolutePath: String): Boolean {
        return true
    }

    override val lastModifiedMillisecondsUtc: Long = 0L

    override val remainingSpaceBytes: Long = Long.MAX_VALUE
}
