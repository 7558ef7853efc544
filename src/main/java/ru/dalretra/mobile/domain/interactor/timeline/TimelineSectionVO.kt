/*
 * Groups timeline row view objects under their section value; the companion turns service Data
 * into these sections.
 */
package ru.dalretra.mobile.domain.interactor.timeline

import ru.dalretra.mobile.domain.service.transactions.model.Data
import ru.dalretra.mobile.domain.service.transactions.model.TimelineSectionValue

data class TimelineSectionVO(
    val value: TimelineSectionValue,
    val rows: List<TimelineRowVO>
) {
    companion object TimelineSectionFactory {
        /** The factory itself, as the list services name it (TimelineSectionVO.factory.toSections). */
        val factory: TimelineSectionFactory get() = this

        /**
         * Keeps the section and row order from data and wraps each row through TimelineRowVO's
         * TimelineRow constructor; empty data gives an empty list.
         */
        fun toSections(data: Data): List<TimelineSectionVO> {
            return data.sections.map { section ->
                TimelineSectionVO(
                    value = section.value,
                    rows = section.rows.map { row -> TimelineRowVO(row) }
                )
            }
        }
    }
}
