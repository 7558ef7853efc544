/*
 * Builds a deferred fetch of timeline date items for two id lists: marker ids are looked up
 * through loadOperations and transaction ids through loadTransactions, each with a filter holding
 * only those ids.
 */
package ru.dalretra.mobile.domain.service.transactions

import ru.dalretra.mobile.data.model.Transaction
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineDateItem

/**
 * On invoke the marker results come before the transaction results in the list passed to i_2.p,
 * and if both id lists are empty no loader call is made.
 */
class TimelineTransactionListServiceFetchMoneyObjectsClosure2(
    private val markerIds: List<String>,
    private val loader: TimelineLoaderDelegate,
    private val transactionIds: List<String>
) : () -> List<TimelineDateItem> {
    // Markers and transactions are loaded separately (only for non-empty id lists) and merged
    override fun invoke(): List<TimelineDateItem> =
        kotlin.collections.i_2.p(markerIds.takeIf { it.isNotEmpty() }?.let { ids ->
            loader.loadOperations(Transaction.Filter().apply { id.addAll(ids) }, null, true)
        }.orEmpty() + transactionIds.takeIf { it.isNotEmpty() }?.let { ids ->
            loader.loadTransactions(Transaction.Filter().apply { id.addAll(ids) }, null, true)
        }.orEmpty())
}
