/*
 * Groups TimelineRows under a TimelineSectionValue, and an omitted rows argument gives each
 * section its own empty ArrayList.
 */
package ru.dalretra.mobile.domain.service.transactions.model

import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.SectionModel

class TimelineSection(value: TimelineSectionValue, rows: MutableList<TimelineRow> = ArrayList())
    : SectionModel<TimelineSectionValue, TimelineRow>(value, rows)
