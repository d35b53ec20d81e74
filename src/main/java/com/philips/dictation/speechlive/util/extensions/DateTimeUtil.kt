/*
 * Formats millisecond timestamps and durations as display strings, some through the device's
 * Android date and time settings and some through fixed SimpleDateFormat patterns in the default
 * locale. The init functions build Calendar instances set to midnight in the default time zone.
 * initYesterday and initThisWeek shift the result of initToday backwards, while initThisMonth
 * repeats the same reset on its own. Each call creates a new formatter or Calendar, so nothing is
 * shared between calls.
 */
package com.philips.dictation.speechlive.util.extensions

import android.content.Context
import android.text.format.DateFormat
import android.text.format.DateUtils

import com.philips.dictation.speechlive.torleza.DictationItem

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateTimeUtil {

    /**
     * Uses the user's short date format from system settings, so the order of day, month and year
     * follows the device.
     */
    fun getLocalDate(context: Context, millis: Long = System.currentTimeMillis()): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = millis
        return DateFormat.getDateFormat(context).format(calendar.timeInMillis)
    }

    /**
     * Example: in an English locale the fifth of March gives "5 Mar".
     */
    fun getMonthAndDay(millis: Long = System.currentTimeMillis()): String {
        val date = Date(millis)
        return SimpleDateFormat("d MMM", Locale.getDefault()).format(date)
    }

    fun getLocalDateLong(context: Context, millis: Long = System.currentTimeMillis()): String {
        return DateFormat.getLongDateFormat(context).format(millis)
    }

    fun getLocalTime(context: Context, millis: Long = System.currentTimeMillis()): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = millis

        return DateFormat.getTimeFormat(context).format(calendar.timeInMillis)
    }

    fun getDateFormatInfoAdapter(context: Context, millis: Long = System.currentTimeMillis()): String {
        val date = Date(millis)
        val formatter = SimpleDateFormat("d MMM, yyyy", Locale.getDefault())
        return "${formatter.format(date)} • ${getLocalTime(context, millis)}"
    }


    /**
     * This function initialize this month's calendar to:
     *
     *
     * 00:00:00 to 01/month/year
     */
    fun initThisMonth(): Calendar {
        // The hour is set to 0 explicitly and the smaller fields are cleared, so the result is
        // midnight in the default time zone.
        val today = Calendar.getInstance()
        today[Calendar.HOUR_OF_DAY] = 0
        today.clear(Calendar.MINUTE)
        today.clear(Calendar.SECOND)
        today.clear(Calendar.MILLISECOND)
        today[Calendar.DAY_OF_MONTH] = 1
        return today
    }

    /**
     * This function initialize this week's calendar to:
     *
     *
     * 00:00:00 to first day of week
     */
    fun initThisWeek(): Calendar {
        // Worked example: a Wednesday (4) with Sunday (1) as the first day gives (4-1+7)%7 = 3
        // days back, and a Sunday in a Monday-first locale gives (1-2+7)%7 = 6 days back.
        val today: Calendar = initToday()
        // Moving back to the first day of the current week keeps the result within this week.
        today.add(Calendar.DAY_OF_MONTH, -((today[Calendar.DAY_OF_WEEK] - today.firstDayOfWeek + 7) % 7))

        // This time, set day of week to first date of week
        today[Calendar.DAY_OF_WEEK] = today.firstDayOfWeek
        return today
    }

    /**
     * This function initialize yesterday's calendar to:
     *
     *
     * 00:00:00 to yesterday
     */
    fun initYesterday(): Calendar {
        val today: Calendar = initToday()
        today.add(Calendar.DAY_OF_MONTH, -1)
        return today
    }

    /**
     * This function initialize today's calendar to:
     *
     *
     * 00:00:00 to today
     */
    fun initToday(): Calendar {
        val today = Calendar.getInstance()
        today[Calendar.HOUR_OF_DAY] = 0
        today.clear(Calendar.MINUTE)
        today.clear(Calendar.SECOND)
        today.clear(Calendar.MILLISECOND)
        return today
    }

    fun getFormattedTime(context: Context, currentItem: DictationItem): String {
        // A date value of 0 or 1 shows only the time of day, and any other value shows the day and
        // month. item must be non-null, or the !! throws.
        return if (currentItem.date == 0 || currentItem.date == 1) {
            DateTimeUtil.getLocalTime(context, currentItem.item!!.lastModifiedMillisecondsUtc)
        } else {
            DateTimeUtil.getMonthAndDay(currentItem.item!!.lastModifiedMillisecondsUtc)
        }
    }

    fun getDuration(durationMilliseconds: Long): String {
        // Integer division drops the remainder: 61999 ms becomes 61 s and formats as "01:01".
        val durationSeconds = durationMilliseconds / 1000

        return DateUtils.formatElapsedTime(durationSeconds)
    }

    fun getCurrentDuration(durationMilliseconds: Long): String {
        if (durationMilliseconds == 10L) return "00:00.00"
        // Example: 3723456 ms gives 1 h, 2 min, 3 s and 45 hundredths, printed as "01:02:03.45".
        // The hour part appears only once at least one hour has passed.
        val hours = durationMilliseconds / 3600000
        val minutes = durationMilliseconds % 3600000 / 60000
        val seconds = durationMilliseconds % 60000 / 1000
        val milliseconds = durationMilliseconds % 1000 / 10
        return if (hours > 0) {
            String.format("%02d:%02d:%02d.%02d", hours, minutes, seconds, milliseconds)
        } else String.format("%02d:%02d.%02d", minutes, seconds, milliseconds)
    }

    fun millisToDate(millis: Long): String =
        SimpleDateFormat("dd.MM.yy hh:mm", Locale.getDefault()).format(Date(millis))
}
