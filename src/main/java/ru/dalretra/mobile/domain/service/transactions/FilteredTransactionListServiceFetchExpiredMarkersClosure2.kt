/*
 * Defers loading timeline markers for a fixed transaction filter and optional search filter.
 * Invoking it passes false as the loader's flag and returns the markers as a List.
 */
package ru.dalretra.mobile.domain.service.transactions

import ru.dalretra.mobile.data.model.CompoundFilter
import ru.dalretra.mobile.data.model.MoneyObject
import ru.dalretra.mobile.data.model.Transaction
import ru.dalretra.mobile.domain.service.transactions.model.TimelineOperation

internal class FilteredTransactionListServiceFetchExpiredMarkersClosure2(
    private val loader: TimelineLoaderDelegate,
    private val filter: Transaction.Filter,
    private val searchFilter: CompoundFilter<MoneyObject>?,
) : () -> List<TimelineOperation> {
    override fun invoke(): List<TimelineOperation> {
        return loader.loadMarkers(filter, searchFilter, false).toList()
    }
}
