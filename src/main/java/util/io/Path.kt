package util.io

/**
 * Shared contract for files and directories. Operations report failure through their Boolean
 * result rather than by throwing.
 */
interface Path {
    /**
     * The absolute path of the file or directory
     */
    val absolutePath: String

    /**
     * The name of the file or directory
     */
    val name: String

    /**
     * The size of the file in bytes
     */
    val sizeBytes: Long

    /**
     * The remaining space in the filesystem
     */
    val remainingSpaceBytes: Long

    /**
     * Whether the file exists
     */
    val exists: Boolean

    /**
     * The UTC millisecond timestamp of when this file was last modified
     */
    val lastModifiedMillisecondsUtc: Long

    /**
     * The non-empty components of the absolute path, in order
     */
    val pathComponents: List<String>

    /**
     * Creates the file in the filesystem, returning success
     * In the case of a directory, it should create any required parent directories
     */
    fun create(): Boolean

    /**
     * Deletes the file or directory in the filesystem, returning success
     */
    fun delete(): Boolean

    /**
     * Copies the file to the new path, returning success
     * @param absolutePath Absolute destination path
     */
    fun copy(absolutePath: String): Boolean

    /**
     * Moves the file to the new path, returning success
     * Typically implemented as a copy followed by a delete: copy() && delete()
     * @param absolutePath Absolute destination path
     */
    fun move(absolutePath: String): Boolean
}
