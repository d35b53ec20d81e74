/*
 * A path that lists its children and yields named child files and directories.
 */
package util.io

interface Directory: Path {
    val children: List<Path>
    fun childFile(name: String): File
    fun childDirectory(name: String): Directory
}
