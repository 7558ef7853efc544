/*
 * Wraps one operations query for later execution: invoking it passes the stored data filter, the
 * optional search filter and the fetchFuture flag to the loader and returns the result as a List.
 */
package ru.dalretra.mobile.domain.service.transactions

import ru.dalretra.mobile.data.model.CompoundFilter
import ru.dalretra.mobile.data.model.MoneyObject
import ru.dalretra.mobile.data.model.Transaction
import ru.dalretra.mobile.domain.service.transactions.model.TimelineOperation

internal class FilteredTransactionListServiceFetchFilteredOperationsClosure2(
    private val loader: TimelineLoaderDelegate,
    private val dataFilter: Transaction.Filter,
    private val searchFilter: CompoundFilter<MoneyObject>?,
    private val fetchFuture: Boolean,
) : () -> List<TimelineOperation> {
    override fun invoke(): List<TimelineOperation> {
        return loader.loadOperations(dataFilter, searchFilter, fetchFuture).toList()
    }
}
