/*
 * Puts every timeline row into one section. The header is a fixed date at time 0 with section type
 * NONE, whatever the row values are.
 */
package app.timeline

import ru.dalretra.mobile.domain.interactor.timeline.TimelineGroupController
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRow
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowValue
import ru.dalretra.mobile.domain.service.transactions.model.TimelineSection
import ru.dalretra.mobile.domain.service.transactions.model.TimelineSectionValue
import ru.dalretra.mobile.platform.PlatformDate

class SingleSectionProvider : TimelineGroupController {

    private val sectionHeader = PlatformDate(0L)

    override fun getSectionValue(rowValue: TimelineRowValue): TimelineSectionValue {
        return TimelineSectionValue(sectionHeader, TimelineSectionValue.SectionType.NONE)
    }

    override fun groupRows(rows: List<TimelineRow>): Collection<TimelineSection> {
        // An empty input gives no section at all rather than an empty one. Otherwise the single
        // section gets a new mutable copy of the rows.
        return if (rows.isEmpty()) emptyList() else listOf(TimelineSection(getSectionValue(rows.last().value), rows.toMutableList()))
    }

}
