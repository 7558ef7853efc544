/*
 * Keys a calendar section by week and weekday, and orders sections by week first, then by how many
 * days the weekday lies after the week's first day.
 */
package ru.dalretra.mobile.domain.interactor.plan.calendar

import ru.dalretra.mobile.domain.period.WeekPeriod
import ru.dalretra.mobile.platform.DateBuilder
import ru.dalretra.mobile.platform.toDateBuilder as toBuilder

data class CalendarSectionValue(val week: WeekPeriod, val weekday: Int) : Comparable<CalendarSectionValue> {

    private val startWeekday = week.startDate.toBuilder()
        .get(DateBuilder.dayOfWeek) % 7

    /**
     * Adding 7 keeps the remainder non-negative: if the week starts on weekday 2 and weekday is 1,
     * the offset is (1 - 2 + 7) % 7 = 6, so that section sorts last in its week.
     */
    private val weekdayOffset = (weekday - startWeekday + 7) % 7

    override fun compareTo(other: CalendarSectionValue): Int {
        val weekCompare = week.compareTo(other.week)
        return if (weekCompare != 0) weekCompare else weekdayOffset.compareTo(other.weekdayOffset)
    }
}
