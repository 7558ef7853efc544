/*
 * Wraps a CalendarRowValue key and its PlanCalendarRowItem data as a RowModel for the sectioned
 * table.
 */
package ru.dalretra.mobile.domain.interactor.plan.calendar

import operation.PlanCalendarRowItem

import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.RowModel

class CalendarRow(value: CalendarRowValue, data: PlanCalendarRowItem) :
    RowModel<CalendarRowValue, PlanCalendarRowItem>(value, data)
