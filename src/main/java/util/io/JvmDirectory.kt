/*
 * Adapts a java.io.File directory to the Directory interface. Every property is read from the
 * filesystem on each access, with nothing cached. Children are wrapped as JvmDirectory or JvmFile
 * according to their type at listing time, and move is built from copy followed by delete.
 */
package util.io

class JvmDirectory(
    private val directory: java.io.File
) : Directory {
    override val absolutePath: String
        get() = directory.absolutePath

    override val name: String
        get() = directory.name

    override val sizeBytes: Long
        get() = directory.walkTopDown().filter { it.isFile }.sumOf { it.length() }

    override val remainingSpaceBytes: Long
        get() = directory.freeSpace

    override val exists: Boolean
        get() = directory.exists()

    override val lastModifiedMillisecondsUtc: Long
        get() = directory.lastModified()

    override val pathComponents: List<String>
        get() = absolutePath.split(java.io.File.separator).filter { it.isNotEmpty() }

    override fun create(): Boolean = directory.mkdirs()
    override fun delete(): Boolean = directory.deleteRecursively()

    override fun move(absolutePath: String): Boolean {
        // The directory is deleted only after a successful copy. If the delete then fails, the
        // copy stays in place and false is returned.
        return copy(absolutePath) && delete()
    }

    override fun copy(absolutePath: String): Boolean {
        return try {
            directory.copyRecursively(java.io.File(absolutePath))
            true
        } catch (e: Throwable) {
            println("Error copying directory from path ${this.absolutePath} to $absolutePath: ${e.message}")
            false
        }
    }

    override val children: List<Path>
        get() = directory.listFiles()?.map {
            if (it.isDirectory) JvmDirectory(it)
            else JvmFile(it)
        } ?: emptyList()

    override fun childFile(name: String): File = JvmFile(
        java.io.File(absolutePath, name)
    )

    override fun childDirectory(name: String): Directory = JvmDirectory(
        java.io.File(absolutePath, name)
    )
}
