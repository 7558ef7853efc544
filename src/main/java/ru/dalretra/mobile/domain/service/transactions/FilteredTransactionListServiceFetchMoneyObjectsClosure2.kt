/*
 * Fetches specific timeline items by id when invoked. Marker ids and transaction ids each go into
 * their own new Filter built from currentFilter, are loaded through the loader with the flag set
 * to true, and the two results are joined and deduplicated.
 */
package ru.dalretra.mobile.domain.service.transactions

import ru.dalretra.mobile.data.model.CompoundFilter
import ru.dalretra.mobile.data.model.MoneyObject
import ru.dalretra.mobile.data.model.Transaction
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineDateItem

internal class FilteredTransactionListServiceFetchMoneyObjectsClosure2(
    private val markerIds: List<String>,
    private val loader: TimelineLoaderDelegate,
    private val currentFilter: Transaction.Filter,
    private val searchFilter: CompoundFilter<MoneyObject>?,
    private val transactionIds: List<String>,
) : () -> List<TimelineDateItem> {
    override fun invoke(): List<TimelineDateItem> {
        // An empty id list skips that loader call, so with both lists empty the result is empty.
        val loadMarkersFromServer = if (markerIds.isNotEmpty()) {
            val dataFilter = Transaction.Filter(currentFilter)
            dataFilter.id.addAll(markerIds)
            loader.loadMarkers(dataFilter, searchFilter, true)
        } else {
            emptyList()
        }
        val loadTransactionsFromServer = if (transactionIds.isNotEmpty()) {
            val dataFilter = Transaction.Filter(currentFilter)
            dataFilter.id.addAll(transactionIds)
            loader.loadTransactions(dataFilter, searchFilter, true)
        } else {
            emptyList()
        }
        // Markers come first, and distinct keeps the first of any equal items: [m1] plus [t1, m1]
        // gives [m1, t1].
        return (loadMarkersFromServer + loadTransactionsFromServer).distinct()
    }
}
