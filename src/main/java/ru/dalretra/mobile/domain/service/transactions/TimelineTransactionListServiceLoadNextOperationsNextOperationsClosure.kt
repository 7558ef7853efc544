/*
 * Defers loading the next page through loader.loadNext; every invoke calls the loader again and
 * returns a fresh mutable copy.
 */
package ru.dalretra.mobile.domain.service.transactions

import ru.dalretra.mobile.domain.service.transactions.model.TimelineOperation

class TimelineTransactionListServiceLoadNextOperationsNextOperationsClosure(
    private val loader: TimelineLoaderDelegate
) : () -> List<TimelineOperation> {
    override fun invoke(): List<TimelineOperation> =
        loader.loadNext().toMutableList()
}
