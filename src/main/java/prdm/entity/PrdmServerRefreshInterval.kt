/*
 * Lists the allowed server refresh intervals as millisecond durations. For example, TIME_3HOURS is
 * 3×60×60×1000 = 10,800,000.
 */
package prdm.entity

enum class PrdmServerRefreshInterval(val milliseconds: Long) {
    TIME_5MIN(5 * 60 * 1000L),
    TIME_15MIN(15 * 60 * 1000L),
    TIME_30MIN(30 * 60 * 1000L),
    TIME_1HOUR(60 * 60 * 1000L),
    TIME_3HOURS(3 * 60 * 60 * 1000L),
    TIME_6HOURS(6 * 60 * 60 * 1000L),
    TIME_12HOURS(12 * 60 * 60 * 1000L),
    TIME_1DAY(24 * 60 * 60 * 1000L),
    TIME_3DAYS(3 * 24 * 60 * 60 * 1000L),
    TIME_1WEEK(7 * 24 * 60 * 60 * 1000L);

    companion object {
        fun fromMilliseconds(milliseconds: Long): PrdmServerRefreshInterval {
            // This needs an exact match. Any other value, such as 0 or 90,000, falls back to
            // TIME_1HOUR.
            return entries.firstOrNull { it.milliseconds == milliseconds } ?: TIME_1HOUR
        }
    }
}
