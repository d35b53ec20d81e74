/*
 * Formats a signed byte count: under 1024 it stays in B, otherwise it is divided by the largest
 * fitting power of 1024 and shown with one rounded decimal and a KiB to YiB unit.
 */
package util.io

import kotlin.math.log
import kotlin.math.pow
import kotlin.math.roundToInt

class DefaultFileSizeFormatter : FileSizeFormatter {

    override fun format(bytes: Long): String {
        val factor =  1024.0
        val signum = Math.signum(bytes.toDouble())
        val absBytes = Math.abs(bytes)
        if (absBytes.toDouble() < factor) return "${if (signum < 0) "-" else ""}$absBytes B"
        // Example: 1536 bytes gives a base-1024 logarithm of about 1.06, so exp is 1, base 1.5,
        // unit "KiB", and the result is "1.5 KiB".
        val exp = (log(absBytes.toDouble(), 10.0) / log(factor, 10.0)).toInt()
        val base = absBytes / Math.pow(factor, exp.toDouble())
        val result = format(base, "${"KMGTPEZY"[exp - 1]}iB")
        return if (signum < 0) "-$result" else result
    }

    private fun format(number: Double, unit: String): String {
        val split = number.toString().split(".")
        return if (split.size != 2) {
            "$number $unit"
        } else {
            val pre = split[0]
            // Scales all fraction digits to one leading digit: "46484375" becomes 4.6484375, which
            // rounds to 5.
            val post = split[1].toDouble() / 10.0.pow((split[1].length - 1).toDouble())
            val rounded = post.roundToInt()
            // a decimal rounded up to 10 carries into the whole part
            if (rounded >= 10) "${pre.toLong() + 1}.0 $unit" else "$pre.$rounded $unit"
        }
    }
}
