package util.time

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.TimeZone

import util.log.DefaultLogger
import util.log.PrintLogWriter
import util.log.SpeechLiveLogFormatter

/**
 * Caches one SimpleDateFormat per pattern string and reconfigures its time zone on every call, so
 * the zone is never carried over from a previous call.
 */
class JvmTimeFormatter : TimeFormatter {

    /***
     * Stores already used formats in the format cache.
     */
    private val formatCache = HashMap<String, DateFormat>()

    //Internal logger
    private val logger = DefaultLogger("TimeFormatter", SpeechLiveLogFormatter(), PrintLogWriter())

    /**
     * Example: 0 with "yyyy-MM-dd HH:mm" and useLocalTimeZone false gives "1970-01-01 00:00".
     */
    override fun format(
        millisecondsUtc: Long,
        format: String,
        useLocalTimeZone: Boolean
    ): String {
        // Retrieve or create format
        val formatInstance = formatCache.getOrPut(format) { SimpleDateFormat(format) }

        // Configure format
        formatInstance.timeZone = if (useLocalTimeZone) {
            // Enforce the local time if enabled
            TimeZone.getDefault()
        } else {
            // Otherwise use UTC
            utcTimeZone
        }

        // Format given time
        return formatInstance.format(millisecondsUtc)
    }

    /**
     * Any failure, including a malformed string, is logged and yields 0L, so 0L cannot be told
     * apart from the epoch itself. A null parse result also maps to 0L.
     */
    override fun parse(
        time: String,
        format: String,
        useLocalTimeZone: Boolean
    ): Long = try {
        // Retrieve or create format
        val formatInstance = formatCache.getOrPut(format) { SimpleDateFormat(format) }

        // Configure format
        formatInstance.timeZone = if (useLocalTimeZone) {
            // Enforce the local time if enabled
            TimeZone.getDefault()
        } else {
            // Otherwise use UTC
            utcTimeZone
        }

        // Parse the string
        formatInstance.parse(time)?.time ?: 0L
    } catch (e: Throwable) {
        // Log the error
        logger.e("Could not parse date string $time with format $format!")

        // Return default
        0L
    }

    /**
     * One shared UTC zone instance, looked up once for all formatter instances.
     */
    private companion object {

        val utcTimeZone: TimeZone = TimeZone.getTimeZone("UTC")
    }
}
