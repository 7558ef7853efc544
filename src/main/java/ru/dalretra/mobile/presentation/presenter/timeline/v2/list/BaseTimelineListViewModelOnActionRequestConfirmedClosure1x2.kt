/*
 * Deletes the operations in a captured selection, then shows the result for the DELETE action with
 * whatever the deletion returned; the coroutine scope passed in is not used.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2.list

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.timeline.v2.BaseTimelineListInteractor
import ru.dalretra.mobile.domain.service.timeline.aggregation.timeline.TimelineOperationsAggregation
import unnamed.Selection

internal class BaseTimelineListViewModelOnActionRequestConfirmedClosure1x2(
    private val viewModel: BaseTimelineListViewModel,
    private val selection: Selection,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The cast needs the view model's interactor to be a BaseTimelineListInteractor, or it
        // throws ClassCastException.
        val affected = (viewModel.timelineInteractor as BaseTimelineListInteractor).delete(selection)
        viewModel.showActionResult(TimelineOperationsAggregation.Action.DELETE, affected)
    }
}
