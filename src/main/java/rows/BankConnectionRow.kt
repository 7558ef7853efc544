package rows

import ru.dalretra.mobile.domain.service.transactions.model.TimelineItemType
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowValue
import ru.dalretra.mobile.platform.PlatformDate

/**
 * The row under imported transactions that leads to the bank connections.
 */
class BankConnectionRow : TimelineRowBuilder() {
    companion object {
        private val TYPE = TimelineItemType.wrap(10032)

        fun typeCode() = TYPE
    }

    override fun getType() = TYPE

    override fun createRow(platformDate: PlatformDate) = TimelineRowValue(platformDate, TimelineRowValue.RowType.FOOTER, 1)
}
