/*
 * Tells whether a file begins with the RTF header by reading up to its first five characters and
 * comparing them with the header.
 */
package com.philips.dictation.speechlive.util.text

import java.io.File

class RtfFileUtil {

    fun isRtf(file: File?): Boolean {
        if (file == null || !file.exists()) {
            return false
        } else {
            file.bufferedReader()
                .use { reader ->
                    val header = CharArray(5)
                    // If the file holds fewer than five characters, the unread slots stay as zero
                    // chars, so the comparison fails.
                    reader.read(header, 0, header.size)
                    val isRtf = header.contentEquals(rtfHeaderStart)
                    return isRtf
                }
        }
    }

    companion object {

        val rtfHeaderStart = charArrayOf('{', '\\', 'r', 't', 'f')
    }
}
