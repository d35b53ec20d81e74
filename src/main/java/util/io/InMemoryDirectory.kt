/*
 * Simulates a directory in memory: existence is a flag set by create and cleared by delete or a
 * move elsewhere. Children handed out are recorded but listed, and counted in size, only once they
 * exist themselves, so a new child stays hidden until create is called on it.
 */
package util.io

class InMemoryDirectory(absolutePath: String) : Directory {

    /**
     * Trailing slash removed so child paths join with one separator: "/a/" yields children at
     * "/a/b".
     */
    override val absolutePath: String = absolutePath.removeSuffix("/")

    override val pathComponents: List<String>
        get() = absolutePath.split("/").filter { it.isNotEmpty() }

    override val children: List<Path>
        get() = _children.filter { it.exists }

    /**
     * Reuses an earlier child file of the same name; otherwise makes one at absolutePath/name and
     * records it.
     */
    override fun childFile(name: String): File =
        _children.firstOrNull {
            it is File && it.name == name
        } as? File ?: InMemoryFile("$absolutePath/$name").also {
            _children.add(it)
        }


    /**
     * Returns a new instance on every call; it is recorded only if no child has that path yet, so
     * repeat calls return objects that are not in the list.
     */
    override fun childDirectory(name: String): Directory =
        InMemoryDirectory("$absolutePath/$name").also {
            if (!_children.any { path -> path.absolutePath == it.absolutePath }) {
                _children.add(it)
            }
        }

    private val _children = mutableListOf<Path>()
    override val name: String
        get() = absolutePath.split("/").last { it.isNotBlank() }
    override val sizeBytes: Long
        get() = children.filter { it.exists }.sumOf { it.sizeBytes }

    private var _exists = false
    override val exists: Boolean
        get() = _exists

    override fun create(): Boolean {
        _exists = true
        return exists
    }

    override fun delete(): Boolean {
        children.forEach { it.delete() }
        _exists = false
        return !exists
    }

    /**
     * Moving elsewhere only marks this as gone; copying leaves it as it is. No target is created and
     * the result is always true.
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
