/*
 * Three priority levels, each with a numeric threshold value.
 */
package valvitro.entity

enum class Priority(val value: Int) {
    STANDARD(0), HIGH(8), CRITICAL(15);

    companion object {
        /**
         * Values below 8 map to STANDARD, 8 to 14 map to HIGH, and 15 and up map to CRITICAL, so
         * 10 gives HIGH and negatives give STANDARD.
         */
        fun fromValue(value: Int) = when {
            value < HIGH.value -> STANDARD
            value < CRITICAL.value -> HIGH
            else -> CRITICAL
        }
    }
}
