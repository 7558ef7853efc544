package rows

import ru.dalretra.mobile.domain.service.transactions.model.TimelineItemType
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowValue
import ru.dalretra.mobile.platform.PlatformDate

/**
 * The last row of a timeline: room below the last transaction.
 */
class FooterRow : TimelineRowBuilder() {
    companion object {
        private val TYPE = TimelineItemType.wrap(10031)

        fun typeCode() = TYPE
    }

    override fun getType() = TYPE

    override fun createRow(platformDate: PlatformDate) = TimelineRowValue(platformDate, TimelineRowValue.RowType.FOOTER, 0)
}
