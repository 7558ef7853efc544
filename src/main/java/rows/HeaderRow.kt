package rows

import ru.dalretra.mobile.domain.service.transactions.model.TimelineItemType
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowValue
import ru.dalretra.mobile.platform.PlatformDate

/**
 * The header row of a timeline: the bar over new transactions with its mark-as-viewed button.
 */
class HeaderRow : TimelineRowBuilder() {
    companion object {
        private val TYPE = TimelineItemType.wrap(10030)

        fun typeCode() = TYPE
    }

    override fun getType() = TYPE

    override fun createRow(platformDate: PlatformDate) = TimelineRowValue(platformDate, TimelineRowValue.RowType.HEADER, 0)
}
