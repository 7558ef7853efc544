/*
 * Defers loading the operations the loader returns around one stored timeline item, and returns
 * them as a List when invoked.
 */
package ru.dalretra.mobile.domain.service.transactions

import ru.dalretra.mobile.domain.service.transactions.model.TimelineOperation
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineDateItem

internal class FilteredTransactionListServiceLoadDataAroundOperationsClosure(
    private val loader: TimelineLoaderDelegate,
    private val item: TimelineDateItem,
) : () -> List<TimelineOperation> {
    override fun invoke(): List<TimelineOperation> {
        return loader.loadAround(item).toList()
    }
}
