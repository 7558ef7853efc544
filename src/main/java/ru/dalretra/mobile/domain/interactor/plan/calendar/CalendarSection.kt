/*
 * Wraps a CalendarSectionValue and a new mutable copy of the given rows as a SectionModel, so the
 * caller's list is left untouched.
 */
package ru.dalretra.mobile.domain.interactor.plan.calendar

import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.RowModel
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.SectionModel

class CalendarSection(value: CalendarSectionValue, rows: List<CalendarRow>) :
    SectionModel<CalendarSectionValue, CalendarRow>(value, rows.toMutableList())
