/*
 * Keys a calendar row by id and date, ordering rows newest date first and breaking ties by id.
 */
package ru.dalretra.mobile.domain.interactor.plan.calendar

import ru.dalretra.mobile.platform.PlatformDate

data class CalendarRowValue(
    val id: String,
    val date: PlatformDate
) : Comparable<CalendarRowValue> {

    override fun compareTo(other: CalendarRowValue): Int {
        // The operands are swapped, so a later date compares as smaller and sorts first.
        val compareResult = other.date.compareTo(this.date)
        if (compareResult != 0) return compareResult
        return id.compareTo(other.id)
    }
}
