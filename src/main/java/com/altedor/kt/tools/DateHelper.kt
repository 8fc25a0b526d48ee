/*
 * Wraps Calendar and one fixed SimpleDateFormat pattern for a chosen locale and time zone, to
 * format instants relative to now, parse strings of that pattern back and measure elapsed minutes.
 * Parsing methods throw ParseException when text does not match the pattern.
 */
package com.altedor.kt.tools

import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

open class DateHelper(val local: Locale = Locale.getDefault(), val timezone: String = TimeZone.getDefault().id) {
    /**
     * No zone is set on this formatter, so it formats and parses in the default time zone; the
     * timezone parameter affects only Calendar fields.
     */
    private val fulldf = SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", local)
    private val symbols = DateFormatSymbols(local);

    fun nowCalendar(): Calendar {
        return Calendar.getInstance(TimeZone.getTimeZone(timezone), local)
    }

    fun nowYear(): Int {
        return nowCalendar().get(Calendar.YEAR)
    }

    fun calendarOf(time: Date): Calendar {
        val calendar = nowCalendar()
        calendar.time = time
        return calendar
    }

    fun formatMinutesBeforeNow(minutes: Int): String {
        val calendar = nowCalendar()
        // Calendar is lenient by default, so a negative minute rolls back; at minute 10 with 25
        // minutes it becomes minute 45 of the previous hour.
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - minutes)
        return fulldf.format(calendar.time)
    }

    fun formatHoursBeforeNow(hours: Int): String {
        val calendar = nowCalendar()
        calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - hours)
        return fulldf.format(calendar.time)
    }

    fun minutesBeforeNow(format: String): Long {
        val now = nowCalendar().timeInMillis
        val before = calendarOf(fulldf.parse(format)).timeInMillis
        // Integer division truncates to whole minutes; 150000 ms gives 2.
        return (now - before) / (60 * 1000);
    }

    fun parse(format: String): Calendar {
        val calendar = nowCalendar()
        calendar.time = fulldf.parse(format)
        return calendar
    }

    /**
     * Parse and reformat, so equivalent inputs come out in one canonical text form.
     */
    fun toStandard(format: String): String {
        val calendar = fulldf.parse(format)
        return fulldf.format(calendar)
    }

    fun customCalendar(timeInMilli: Long): CustomCalendar {
        return CustomCalendar(timeInMilli)
    }

    fun date(format: String) {

    }

    /**
     * Holds a fixed instant read in the helper's zone and locale.
     */
    inner class CustomCalendar(timeInMilli: Long) {
        val calendar = nowCalendar()

        init {
            calendar.timeInMillis = timeInMilli
        }

        fun monthString(): String {
            // MONTH is zero-based, so January indexes shortMonths[0].
            return symbols.shortMonths[calendar.get(Calendar.MONTH)]
        }

        fun year(): Int {
            return calendar.get(Calendar.YEAR)
        }

        fun day(): Int {
            return calendar.get(Calendar.DAY_OF_MONTH)
        }

        /**
         * Day without padding, short month name and year, separated by spaces.
         */
        fun simpleFormatDate(): String = "${day()} ${monthString()} ${year()}"
    }
}
