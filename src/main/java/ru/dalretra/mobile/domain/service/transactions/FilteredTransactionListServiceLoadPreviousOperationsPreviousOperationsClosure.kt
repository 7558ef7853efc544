/*
 * Defers the loader's loadPrevious call until the closure is invoked, then returns what it yields
 * as a List.
 */
package ru.dalretra.mobile.domain.service.transactions

import ru.dalretra.mobile.domain.service.transactions.model.TimelineOperation

internal class FilteredTransactionListServiceLoadPreviousOperationsPreviousOperationsClosure(
    private val loader: TimelineLoaderDelegate,
) : () -> List<TimelineOperation> {
    override fun invoke(): List<TimelineOperation> {
        return loader.loadPrevious().toList()
    }
}
