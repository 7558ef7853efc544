/*
 * Marks all timeline operations as read by passing a new AllSelection to the interactor, then
 * shows the READ result with whatever the call returned.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2.list

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.timeline.v2.BaseTimelineListInteractor
import ru.dalretra.mobile.domain.service.timeline.aggregation.timeline.TimelineOperationsAggregation
import unnamed.AllSelection

internal class BaseTimelineListViewModelOnMarkAllAsReadClickedClosure(
    private val viewModel: BaseTimelineListViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val affected = (viewModel.timelineInteractor as BaseTimelineListInteractor).markAsRead(AllSelection())
        // This runs only after markAsRead returns, so the reported result follows the finished
        // call.
        viewModel.showActionResult(TimelineOperationsAggregation.Action.READ, affected)
    }
}
