package summary

import amount.Amount
import app.budget.Instrument2
import ru.dalretra.mobile.domain.model.predicate.OperationPredicate
import ru.dalretra.mobile.domain.service.transactions.model.TimelineItemType
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowValue
import ru.dalretra.mobile.platform.PlatformDate

/**
 * The header row of a filtered timeline: its income and outcome over the shown period, with the
 * filter that a click on either opens as a report.
 */
class SummaryHeaderHolder(
    val income: Amount<Instrument2>,
    val outcome: Amount<Instrument2>,
    val period: SummaryHeaderInfo,
    val predicate: OperationPredicate
) : TimelineRowBuilder() {
    data class SummaryHeaderInfo(val startDate: PlatformDate, val endDate: PlatformDate)

    companion object {
        private val TYPE = TimelineItemType.wrap(10020)

        fun typeCode() = TYPE
    }

    override fun getType() = TYPE

    override fun createRow(platformDate: PlatformDate) = TimelineRowValue(platformDate, TimelineRowValue.RowType.HEADER, 0)
}
