/*
 * Archives the file at a path, optionally overwriting, and reverses that.
 */
package util.io

interface FileArchiver {
    fun archive(path: String, overwriteExisting: Boolean): File?

    fun unarchive(path: String): Boolean
}
