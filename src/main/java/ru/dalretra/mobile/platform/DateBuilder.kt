/*
 * Wraps a java.util.Calendar that callers set field by field and read back as a PlatformDate.
 * Callers usually go through localCalendar, which keeps one reused builder per thread. Any field a
 * caller does not set keeps the value left by the previous use on that thread. The companion
 * constants are Calendar field numbers to pass to add, get and set.
 */
package ru.dalretra.mobile.platform

import java.util.Calendar
import java.util.TimeZone

class DateBuilder {
    private val calendar = Calendar.getInstance()

    companion object {
        fun newInstance() = DateBuilder()

        // One builder per thread; its time zone is reset to the default on every access.
        val localCalendar: DateBuilder
            get() = (ThreadLocalStore.getThreadLocal().get() as DateBuilder?
                ?: newInstance().also {
                    ThreadLocalStore.getThreadLocal().set(it)
                }).apply {
                // Resetting the zone on each access stops a zone set by an earlier caller, or a
                // changed system default, from shifting later results.
                calendar.timeZone = TimeZone.getDefault()
            }

        val year: Int = Calendar.YEAR
        val month: Int = Calendar.MONTH
        val dayOfMonth: Int = Calendar.DAY_OF_MONTH
        val hour: Int = Calendar.HOUR_OF_DAY
        val minute: Int = Calendar.MINUTE
        val second: Int = Calendar.SECOND
        val dayOfWeek: Int = Calendar.DAY_OF_WEEK
        val day: Int = Calendar.DAY_OF_MONTH
        val monthIndex = Calendar.MONTH
        val yearIndex: Int = Calendar.YEAR
        val zoneOffset: Int = Calendar.ZONE_OFFSET
    }

    fun add(field: Int, amount: Int) {
        if (amount == 0) return
        calendar.add(field, amount)
    }

    fun get(field: Int): Int {
        return calendar.get(field)
    }

    fun getActualMaximum(field: Int): Int {
        return calendar.getActualMaximum(field)
    }

    fun getActualMinimum(field: Int): Int {
        return calendar.getActualMinimum(field)
    }

    fun getFirstDayOfWeek(): Int {
        return calendar.firstDayOfWeek
    }

    fun toDate(): PlatformDate {
        return PlatformDate(calendar.time)
    }

    fun set(field: Int, value: Int) {
        calendar.set(field, value)
        // Setting seconds also zeroes milliseconds, so a date built down to seconds carries no
        // leftover milliseconds.
        if (field == Calendar.SECOND)
            calendar.set(Calendar.MILLISECOND, 0)
    }

    fun setDate(value: PlatformDate) {
        calendar.time = value.date
    }
}
