/*
 * Applies one update batch to the timeline. A full update cancels loading first, then the view
 * shows the sections, and the presenter's viewed ids are rebuilt from the new data.
 */
package ru.dalretra.mobile.presentation.presenter.timeline

import tableview.UpdateBatch

import kotlinx.coroutines.CoroutineScope

import ru.dalretra.mobile.domain.interactor.timeline.TimelineSectionVO
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineTransaction

internal class TimelinePresenterUpdateTimelineClosure(
    private val batch: UpdateBatch,
    private val presenter: TimelinePresenter,
    private val data: List<TimelineSectionVO>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (batch.isFullUpdate()) {
            presenter.cancelLoading()
        }
        // With no view attached, the display step is skipped but the ids are still rebuilt.
        presenter.view?.showGroupedTransactions(data, batch)
        val viewedIds = presenter.viewedIds
        // The set is replaced, not merged, so it holds only ids from this data. Rows whose data is
        // not a TimelineTransaction add none.
        viewedIds.clear()
        viewedIds.addAll(
            data.flatMap { section: TimelineSectionVO ->
                section.rows.mapNotNull {
                    ((it.data as? TimelineTransaction)?.id)
                }
            }
        )
    }
}
