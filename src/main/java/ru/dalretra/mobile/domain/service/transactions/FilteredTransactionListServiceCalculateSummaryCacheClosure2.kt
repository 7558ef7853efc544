/*
 * Defers computing a TransactionSummary: the filters, date and timeline filter are captured when
 * the closure is built, and FilterHelper.calculateSummary runs only when it is invoked, so a
 * caller can hold or cache the work and run it later.
 */
package ru.dalretra.mobile.domain.service.transactions

import ru.dalretra.mobile.data.model.CompoundFilter
import ru.dalretra.mobile.data.model.MoneyObject
import ru.dalretra.mobile.data.model.Transaction
import ru.dalretra.mobile.domain.interactor.timeline.TimelineFilter
import ru.dalretra.mobile.domain.service.transactions.model.TransactionSummary
import ru.dalretra.mobile.platform.PlatformDate as CalendarDay

internal class FilteredTransactionListServiceCalculateSummaryCacheClosure2(
    private val contextFactory: ContextFactory,
    private val summaryFilter: Transaction.Filter,
    private val searchFilter: CompoundFilter<MoneyObject>?,
    private val today: CalendarDay,
    private val currentFilter: TimelineFilter,
) : () -> TransactionSummary {
    override fun invoke(): TransactionSummary {
        // A context is requested from contextFactory on every invoke rather than kept as a field,
        // so each call computes against the context created at that moment.
        val summary = FilterHelper.calculateSummary(
            context = contextFactory.createContext(),
            objectFilter = summaryFilter,
            additionalFilter = searchFilter,
            today = today,
            timelineFilter = currentFilter,
        )
        return summary
    }
}
