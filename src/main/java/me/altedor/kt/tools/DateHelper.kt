/*
 * Formats and parses dates in one pattern, "EEE, d MMM yyyy HH:mm:ss z", using the locale and time
 * zone given at construction. Every calculation starts from nowCalendar in that zone, and all text
 * goes through the single fulldf formatter.
 */
package me.altedor.kt.tools

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

open class DateHelper(val local: Locale = Locale.getDefault(),
                      val timezone: String = TimeZone.getDefault().id) {

    private val fulldf = SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", local).apply { timeZone = TimeZone.getTimeZone(timezone) }

    fun nowCalendar(): Calendar = Calendar.getInstance(TimeZone.getTimeZone(timezone), local)

    fun nowYear() = nowCalendar().get(Calendar.YEAR)

    fun calendarOf(time: Date) = nowCalendar().apply { setTime(time) }

    /**
     * The lenient Calendar rolls a negative minute back into the previous hour: at 10:05,
     * subtracting 10 sets the minute to -5, which gives 09:55.
     */
    fun formatMinutesBeforeNow(minutes: Int): String =
        fulldf.format(nowCalendar().also {
            it.set(Calendar.MINUTE, it.get(Calendar.MINUTE) - minutes)
        }.time)

    fun formatHoursBeforeNow(hours: Int): String =
        fulldf.format(nowCalendar().also {
            it.set(Calendar.HOUR_OF_DAY, it.get(Calendar.HOUR_OF_DAY) - hours)
        }.time)

    /**
     * Integer division truncates to whole minutes, and text that does not match the pattern makes
     * parse throw a ParseException.
     */
    fun minutesBeforeNow(format: String) =
        (nowCalendar().timeInMillis - calendarOf(fulldf.parse(format)).timeInMillis) / (1000 * 60)

    fun parse(format: String) = nowCalendar().also { it.time = fulldf.parse(format) }

    fun date(format: String) {
    }

    fun toStandard(format: String): String = fulldf.format(fulldf.parse(format))
    /**
     * month is 1-based, so 2 becomes Calendar.MONTH 1; values of 0 or below map to the first
     * month. Seconds and milliseconds keep the current time's values.
     */
    fun toStandard(day: Int, month: Int, year: Int, hour: Int = 0, minutes: Int = 0): String =
        fulldf.format(nowCalendar().apply {
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, if (month > 0) month - 1 else 0)
            set(Calendar.DAY_OF_MONTH, day)
            set(Calendar.MINUTE, minutes)
            set(Calendar.HOUR_OF_DAY, hour)
        }.time)

    fun toStandard(time: TimeElements) = with(time) { toStandard(day, month, year, hour, minutes) }

}
