/*
 * Caches plan calendar rows in sections keyed by week and weekday, and records which weeks have
 * been loaded. addWeeks marks weeks as loaded and passes their rows to applyChanges3, which
 * rebuilds an id-to-item index from the sections after each batch. Queries by week or period
 * return null while any needed week is unloaded, so callers can tell missing data from an empty
 * day. Lookups binary-search the sections, so they assume the sections stay sorted by section
 * value.
 */
package ru.dalretra.mobile.domain.interactor.plan.calendar

import kotlin.reflect.KClass
import operation.PlanCalendarRowItem
import tableview.UpdateBatch
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.domain.period.WeekPeriod
import ru.dalretra.mobile.platform.DateBuilder
import ru.dalretra.mobile.platform.addDays
import ru.dalretra.mobile.platform.toDateBuilder as toBuilder
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.ChangeType
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.SectionsController

class PlanCalendarCache : SectionsController<PlanCalendarRowItem, CalendarRowValue, CalendarSectionValue, CalendarRow, CalendarSection>() {

    /**
     * Rebuilt from the sections after each applyChanges3; when two rows share an id, the later row
     * overwrites the earlier one.
     */
    private val itemsByKey = hashMapOf<String, PlanCalendarRowItem>()
    private val loadedWeeks = hashSetOf<WeekPeriod>()

    fun daysByWeek(weeks: List<WeekPeriod>): Map<WeekPeriod, List<List<PlanCalendarRowItem>>>? {
        if (weeks.any { it !in loadedWeeks }) {
            return null
        }

        // Orders the seven days from the first day of the week: with an offset of 2, the weekdays
        // queried are 2, 3, 4, 5, 6, 0, 1.
        val weekStartOffset = DateBuilder.localCalendar.getFirstDayOfWeek()
        return weeks.associateWith { period ->
            (0..6).map { operationsForDay(period, (it + weekStartOffset) % 7) }
        }
    }

    override fun createRowModel(data: PlanCalendarRowItem, value: CalendarRowValue): CalendarRow {
        return CalendarRow(value, data)
    }

    override fun getRowValue(data: PlanCalendarRowItem): CalendarRowValue {
        return CalendarRowValue(data.id, data.date)
    }

    override fun getSectionValue(data: PlanCalendarRowItem): CalendarSectionValue {
        // The weekday is the day-of-week value mod 7, the same mapping that the day and period
        // lookups use, so their search keys match these sections.
        return CalendarSectionValue(
            WeekPeriod(data.date, DateBuilder.localCalendar.getFirstDayOfWeek()),
            data.date.toBuilder().get(DateBuilder.dayOfWeek) % 7
        )
    }

    override fun createSection(value: CalendarSectionValue): CalendarSection {
        return CalendarSection(value, mutableListOf())
    }

    fun addWeeks(weeks: List<WeekPeriod>, operations: List<PlanCalendarRowItem>) {
        // Every listed week is marked as loaded even when no operation falls in it, so later
        // queries for that week return empty lists instead of null.
        loadedWeeks.addAll(weeks)
        applyChanges3(mapOf(ChangeType.UPDATE to operations))
    }

    fun findKeysByReminders(reminders: Set<String>): List<String> {
        if (reminders.isEmpty()) {
            return emptyList()
        }

        val keys = mutableListOf<String>()
        itemsByKey.forEach { (key, item) ->
            if (item.reminderId in reminders) {
                keys += key
            }
        }
        return keys
    }

    fun applyChanges3(changes: Map<ChangeType, List<Any>>): UpdateBatch {
        val result = handleChanges(changes)

        this.itemsByKey.clear()
        sections.forEach { section ->
            section.rows.forEach { row ->
                itemsByKey[row.item.id] = row.item
            }
        }

        return result
    }

    fun groupByChangeType(changes: Map<KClass<*>, Any>): Map<ChangeType, List<PlanCalendarRowItem>> {
        return hashMapOf<ChangeType, MutableList<PlanCalendarRowItem>>().apply {
            // Each cached item reports its own change type and changed value; items that answer
            // with a null type are left out, and the result can be passed to applyChanges3.
            itemsByKey.values.forEach { item ->
                val (type, changed) = item.applyChanges(changes)
                if (type != null) {
                    getOrPut(type) { mutableListOf() } += changed
                }
            }
        }
    }

    fun containsWeek(week: WeekPeriod): Boolean {
        return week in loadedWeeks
    }

    override fun getNewItem(item: Any?, changeType: ChangeType) = item as? PlanCalendarRowItem
    /**
     * Accepts either a row item or a bare id string and resolves it against the current index.
     */
    override fun getOldItem(item: Any?, changeType: ChangeType) = when (item) {
        is PlanCalendarRowItem -> itemsByKey[item.id]
        is String -> itemsByKey[item]
        else -> null
    }

    // region calendar
    fun operationsForDay(week: WeekPeriod, weekday: Int): List<PlanCalendarRowItem> {
        val value = CalendarSectionValue(week, weekday)
        val sectionIndex = sections.binarySearch { it.value.compareTo(value) }
        if (sectionIndex < 0) {
            return emptyList()
        }
        return sections[sectionIndex].rows.map { it.item }
    }

    fun operationsForPeriod(period: Period): List<PlanCalendarRowItem>? {
        val startDate = period.startDate
        val weekStartOffset = DateBuilder.localCalendar.getFirstDayOfWeek()
        val startWeek = WeekPeriod(startDate, weekStartOffset)
        // The last day of the period is the day before the next period starts.
        val endDate = period.shift(1).startDate.addDays(-1)
        val endWeek = WeekPeriod(endDate, weekStartOffset)
        var week = startWeek
        while (week <= endWeek) {
            if (week !in loadedWeeks) {
                return null
            }
            week = week.shift(1) as WeekPeriod
        }
        if (sections.isEmpty()) {
            return emptyList()
        }
        val startValue = CalendarSectionValue(startWeek, startDate.toBuilder().get(DateBuilder.dayOfWeek) % 7)
        var startSectionIndex = sections.binarySearch { it.value.compareTo(startValue) }
        if (startSectionIndex < 0) {
            // A miss returns -(insertion point) - 1, so this becomes the first section at or after
            // the start day.
            startSectionIndex = -startSectionIndex - 1
        }
        if (startSectionIndex == sections.size) {
            return emptyList()
        }
        val endValue = CalendarSectionValue(endWeek, endDate.toBuilder().get(DateBuilder.dayOfWeek) % 7)
        var endSectionIndex = sections.binarySearch { it.value.compareTo(endValue) }
        if (endSectionIndex < 0) {
            // A miss here becomes the insertion point minus one, which is the last section before
            // the end day: with sections for values A and C and an end value of B, binarySearch
            // returns -2 and the index becomes 0.
            endSectionIndex = -endSectionIndex - 2
        }
        return sections.subList(startSectionIndex, endSectionIndex + 1).map { it.rows }.flatten().map { it.item }
    }

    // endregion
}
