/*
 * Produces standard Base64 text (A–Z, a–z, 0–9, '+', '/', with '=' padding) from raw bytes or from
 * a string. Both public encode overloads pass bytes to encodeBase64. The string overload first
 * turns its input into bytes, either as UTF-8 or by parsing pairs of hex digits.
 */
package util.io

import java.io.ByteArrayOutputStream

class JvmBase64Encoder : Base64Encoder {
    private fun hexStringToByteArray(hex: String): ByteArray {
        val len = hex.length
        val data = ByteArray(len / 2)
        var i = 0
        while (i < len) {
            // Each pair of hex digits becomes one byte, with the first digit as the high nibble:
            // "4d" gives 4*16+13 = 77.
            data[i / 2] = ((Character.digit(hex[i], 16) shl 4)
                    + Character.digit(hex[i + 1], 16)).toByte()
            i += 2
        }
        return data
    }

    override fun encode(input: String, inputIsHexString: Boolean): String {
        return encodeBase64(
            if (inputIsHexString) hexStringToByteArray(input) else input.encodeToByteArray()
        ).decodeToString()
    }

    override fun encode(input: ByteArray): String {
        return encodeBase64(input).decodeToString()
    }

    private fun encodeBase64(byteArray: ByteArray): ByteArray {
        val charsetAllowed = (('A'..'Z') + ('a'..'z') + ('0'..'9') + '+' + '/').toCharArray()
        val encoded = ByteArrayOutputStream()
        var padCount = 0
        // Each 3-byte group is packed into the low 24 bits of b. Only the last group can be short,
        // which sets padCount to 1 or 2. The inner loop then writes 4 - padCount characters, and
        // the same number of '=' follow: the single byte 0x4D yields sextets 19 and 16, so the
        // output is "TQ==".
        for (i in byteArray.indices step 3) {
            var b = ((byteArray[i].toInt() and 0xFF) shl 16) and 0xFFFFFF
            if (i + 1 < byteArray.size) {
                b = b or ((byteArray[i + 1].toInt() and 0xFF) shl 8)
            } else {
                padCount++
            }
            if (i + 2 < byteArray.size) {
                b = b or (byteArray[i + 2].toInt() and 0xFF)
            } else {
                padCount++
            }
            for (j in 0..(3 - padCount)) {
                // The mask takes bits 18–23, and the following shift brings the next sextet up.
                // Bits shifted above bit 23 are masked away.
                val char = charsetAllowed[(b and 0xFC0000) shr 18]
                encoded.write(char.code)
                b = b shl 6
            }
        }
        repeat(padCount) { encoded.write('='.code) }
        return encoded.toByteArray()
    }
}
