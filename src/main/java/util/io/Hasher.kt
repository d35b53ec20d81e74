/*
 * Hashes a string or a file's contents to hex; either may give null.
 */
package util.io

interface Hasher {
    fun hashToHex(data: String): String?

    fun hashFileContentsToHex(absolutePath: String): String?
}
