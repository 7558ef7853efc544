package listitems

import ru.dalretra.mobile.domain.service.transactions.model.TimelineItemType
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowValue
import ru.dalretra.mobile.platform.PlatformDate

/**
 * The date header of a filtered timeline: a header row at the given date.
 */
class DateHeaderItem(val date: PlatformDate) : TimelineRowBuilder() {
    companion object {
        private val TYPE = TimelineItemType.wrap(10033)

        fun typeCode() = TYPE
    }

    override fun getType() = TYPE

    override fun createRow(platformDate: PlatformDate) = TimelineRowValue(date, TimelineRowValue.RowType.HEADER, 0)
}
