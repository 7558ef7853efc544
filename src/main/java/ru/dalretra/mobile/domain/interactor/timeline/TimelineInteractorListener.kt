package ru.dalretra.mobile.domain.interactor.timeline

import ru.dalretra.mobile.domain.service.transactions.TransactionListMode
import tableview.IndexPath
import tableview.UpdateBatch

/**
 * What the timeline interactor reports to its presenter as the data changes.
 */
interface TimelineInteractorListener {
    fun setTransactionListMode(mode: TransactionListMode)

    fun updateTimeline(data: List<TimelineSectionVO>, batch: UpdateBatch)

    fun updateQuickFilters(filters: List<QuickFilter>)

    fun navigateTo(path: IndexPath)

    fun showTimeline(data: List<TimelineSectionVO>)
}
