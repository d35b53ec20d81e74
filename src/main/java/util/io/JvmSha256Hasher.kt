/*
 * Computes SHA-256 digests and renders them as lowercase hexadecimal, either for in-memory UTF-8
 * text or for file contents. Both file methods return null when the path does not exist. The
 * streaming variant feeds the bytes through a DigestInputStream, while the older variant hashes a
 * fully loaded byte array. Each call obtains its own MessageDigest, so no digest state is shared
 * between calls.
 */
package util.io

import java.security.DigestInputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class JvmSha256Hasher : Hasher {
    /**
     * Chunk size for streaming reads; it affects only memory use, not the resulting hash.
     */
    private val bufferSize = 4096

    // Reads the whole file into memory before hashing
    @Suppress("unused")
    @Throws(NoSuchAlgorithmException::class)
    fun hashFileContentsToHexOld(absolutePath: String): String? {
        val file = java.io.File(absolutePath)
        if (!file.exists()) return null

        val md = MessageDigest.getInstance("SHA-256")
        md.reset()

        val digestBytes = md.digest(file.readBytes())

        val digest = StringBuffer()
        for (b in digestBytes) digest.append(Integer.toString((b.toInt() and 0x00FF) + 0x100, 16).substring(1))
        return digest.toString()
    }

    // Streams the file through the digest in chunks of bufferSize
    override fun hashFileContentsToHex(absolutePath: String): String? {
        val file = java.io.File(absolutePath)
        if (!file.exists()) return null
        val md = MessageDigest.getInstance("SHA-256")
        md.reset()
        val buffer = ByteArray(bufferSize)
        DigestInputStream(file.inputStream(), md).use {
            // The bytes read into buffer are discarded, because DigestInputStream updates md as a
            // side effect. The loop simply drains the stream to its end before digest() is taken.
            while (it.read(buffer) != -1) {}
        }

        val digestBytes = md.digest()

        val digest = StringBuffer()
        // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1 so a leading
        // zero is kept. For example, byte 0x0A gives "10a" and then "0a", so the 32 digest bytes
        // always become 64 characters.
        for (b in digestBytes) digest.append(Integer.toString((b.toInt() and 0x00FF) + 0x100, 16).substring(1))
        return digest.toString()
    }

    override fun hashToHex(data: String): String {
        val md = MessageDigest.getInstance("SHA-256")
        md.reset()

        // encodeToByteArray encodes as UTF-8, so the result depends on the UTF-8 bytes of the
        // text.
        val digestBytes = md.digest(data.encodeToByteArray())

        val digest = StringBuffer()
        for (b in digestBytes) digest.append(Integer.toString((b.toInt() and 0x00FF) + 0x100, 16).substring(1))
        return digest.toString()
    }
}
