/*
 * Applies a payee to the operations in the captured selection through the interactor, then reports
 * the operations it affected.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2.list

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.timeline.v2.BaseTimelineListInteractor
import ru.dalretra.mobile.domain.service.timeline.aggregation.timeline.TimelineOperationsAggregation
import unnamed.Payee
import unnamed.SelectionState

internal class BaseTimelineListViewModelOnSelectionPayeeChangedClosure1x1(
    private val viewModel: BaseTimelineListViewModel,
    private val state: SelectionState,
    private val payee: Payee,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The selection is read from the captured state when the block runs, so it reflects the
        // state at that moment, not at creation.
        val affectedOperations = (viewModel.timelineInteractor as BaseTimelineListInteractor).changePayee(state.selection(), payee)

        // The result is reported under Action.CHANGE_PLACE, and only after changePayee has
        // completed.
        viewModel.showActionResult(TimelineOperationsAggregation.Action.CHANGE_PLACE, affectedOperations)
    }
}
