/*
 * Defers loading the operations around one date item: invoking calls loader.loadAround with the
 * captured item.
 */
package ru.dalretra.mobile.domain.service.transactions

import ru.dalretra.mobile.domain.service.transactions.model.TimelineOperation
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineDateItem

class TimelineTransactionListServiceLoadDataAroundOperationsClosure(
    private val loader: TimelineLoaderDelegate,
    private val item: TimelineDateItem
) : () -> List<TimelineOperation> {
    /**
     * toMutableList builds a new list, so the result does not share the loader's list.
     */
    override fun invoke(): List<TimelineOperation> =
        loader.loadAround(item).toMutableList()
}
