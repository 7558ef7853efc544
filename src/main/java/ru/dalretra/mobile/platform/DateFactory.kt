/*
 * Builds PlatformDate values on the calling thread's shared DateBuilder in the default time zone.
 * It also converts between epoch seconds and dates.
 */
package ru.dalretra.mobile.platform

abstract class DateFactory {
    companion object {
        /**
         * Month is zero-based, as in Calendar. Seconds are set last, which also clears
         * milliseconds, so each result lands on a whole second.
         */
        fun create(year: Int, month: Int, day: Int, hour: Int = 0, minute: Int = 0, second: Int = 0): PlatformDate {
            val date = DateBuilder.localCalendar
            date.set(DateBuilder.year, year)
            date.set(DateBuilder.month, month)
            date.set(DateBuilder.dayOfMonth, day)
            date.set(DateBuilder.hour, hour)
            date.set(DateBuilder.minute, minute)
            date.set(DateBuilder.second, second)
            return date.toDate()
        }

        fun now(): Long {
            return PlatformDate().timeMillis / 1000L
        }

        val MIN_DATE = create(2000 - 1000, 0, 1)
        val MAX_DATE = create(2000 + 1000, 0, 1)

        /**
         * Reads fixed positions of yyyy-MM-dd text: characters 0-3, 5-6 and 8-9. The month is
         * lowered by one, so "03" becomes index 2, and the time is midnight.
         */
        fun parse(strDate: String): PlatformDate {
            return create(
                year = strDate.substring(0, 4).toInt(),
                month = strDate.substring(5, 7).toInt() - 1,
                day = strDate.substring(8, 10).toInt()
            )
        }

        fun fromMillis(millis: Long?): PlatformDate? = millis?.let { PlatformDate(it) }

        /**
         * Input is taken as seconds and multiplied by 1000, the reverse of now().
         */
        fun fromEpochMillisOrNull(millis: Long?): PlatformDate? {
            return if (millis == null) {
                null
            } else PlatformDate(millis * 1000)
        }
    }
}
