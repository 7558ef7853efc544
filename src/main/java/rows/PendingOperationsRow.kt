package rows

import ru.dalretra.mobile.domain.service.transactions.model.TimelineItemType
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowValue
import ru.dalretra.mobile.platform.PlatformDate

/**
 * The separator between the future (planned or pending operations from tomorrow on) and the
 * past part of a timeline, placed at the timeline's current date; it tells whether any such
 * operation exists.
 */
class PendingOperationsRow(val hasPendingOperations: Boolean) : TimelineRowBuilder() {
    companion object {
        private val TYPE = TimelineItemType.wrap(10034)

        fun typeCode() = TYPE
    }

    override fun getType() = TYPE

    override fun createRow(platformDate: PlatformDate) = TimelineRowValue(platformDate, TimelineRowValue.RowType.FUTURE_SEPARATOR, 0)
}
