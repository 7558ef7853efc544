package ru.dalretra.mobile.domain.interactor.timeline

import ru.dalretra.mobile.domain.service.transactions.model.TimelineRow
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowValue
import ru.dalretra.mobile.domain.service.transactions.model.TimelineSection
import ru.dalretra.mobile.domain.service.transactions.model.TimelineSectionValue

/**
 * Decides which section of the timeline a row goes to.
 */
interface TimelineGroupController {
    fun getSectionValue(rowValue: TimelineRowValue): TimelineSectionValue

    /**
     * Rows come sorted; each run of rows with one section value becomes one section.
     */
    fun groupRows(rows: List<TimelineRow>): Collection<TimelineSection> =
        rows.groupBy { getSectionValue(it.value) }.map { (value, sectionRows) -> TimelineSection(value, sectionRows.toMutableList()) }
}
