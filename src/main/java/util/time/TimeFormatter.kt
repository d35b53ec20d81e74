package util.time

/**
 * Time values are milliseconds since the epoch. The time zone only affects how text is read or
 * written, never the stored number.
 */
interface TimeFormatter {

    /***
     * Formats the given time value (UTC) to the specified format.
     * @param useLocalTimeZone Explicitly enable to set the resulting time to be converted to the local time zone.
     */
    fun format(
        millisecondsUtc: Long,
        format: String,
        useLocalTimeZone: Boolean = false
    ): String

    /***
     * Parses the given string time as UTC (!) to the returned timestamp.
     * The parsing can be set to also convert the given string time into the local time first.
     * @param useLocalTimeZone Explicitly enable to interpret the given string time as the local one and
     * convert internally.
     */
    fun parse(
        time: String,
        format: String,
        useLocalTimeZone: Boolean = false
    ): Long
}
