/*
 * Encodes text, hex strings or raw bytes as Base64 strings.
 */
package util.io

interface Base64Encoder {
    fun encode(input: String, inputIsHexString: Boolean): String

    fun encode(input: ByteArray): String
}
