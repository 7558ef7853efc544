/*
 * Defers a plain loader.loadOperations call and returns its operations as a new mutable list on
 * each invoke.
 */
package ru.dalretra.mobile.domain.service.transactions

import ru.dalretra.mobile.domain.service.transactions.model.TimelineOperation

class TimelineTransactionListServiceLoadDataOperationsClosure(
    private val loader: TimelineLoaderDelegate
) : () -> List<TimelineOperation> {
    override fun invoke(): List<TimelineOperation> =
        loader.loadOperations().toMutableList()
}
