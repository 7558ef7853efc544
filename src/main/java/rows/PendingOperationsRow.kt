package rows

import ru.dalretra.mobile.domain.service.transactions.model.TimelineItemType
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowValue
import ru.dalretra.mobile.platform.PlatformDate

/**
 * The timeline row over pending operations: it marks whether any operation is still pending.
 */
class PendingOperationsRow(val hasPendingOperations: Boolean) : TimelineRowBuilder() {
    companion object {
        private val TYPE = TimelineItemType.wrap(10034)

        fun typeCode() = TYPE
    }

    override fun getType() = TYPE

    override fun createRow(platformDate: PlatformDate) = TimelineRowValue(platformDate, TimelineRowValue.RowType.HEADER, 0)
}
