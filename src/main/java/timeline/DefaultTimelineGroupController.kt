package timeline

import ru.dalretra.mobile.domain.interactor.timeline.TimelineGroupController
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowValue
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowValue.RowType
import ru.dalretra.mobile.domain.service.transactions.model.TimelineSectionValue
import ru.dalretra.mobile.domain.service.transactions.model.TimelineSectionValue.SectionType
import ru.dalretra.mobile.platform.startOfDay

/**
 * The main timeline's grouping: operations and reminder markers by day, the other rows in a
 * section of their own kind on their day.
 */
class DefaultTimelineGroupController : TimelineGroupController {
    override fun getSectionValue(rowValue: TimelineRowValue) = TimelineSectionValue(
        rowValue.date.startOfDay(),
        when (rowValue.type) {
            RowType.HEADER -> SectionType.HEADER
            RowType.FUTURE_SEPARATOR -> SectionType.FUTURE_SEPARATOR
            RowType.BANNER -> SectionType.BANNERS
            RowType.NOTIFICATION -> SectionType.NOTIFICATIONS
            RowType.FOOTER -> SectionType.FOOTER
            RowType.REMINDER_MARKER, RowType.TRANSACTION -> SectionType.DATE
        }
    )
}
