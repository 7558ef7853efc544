/*
 * Reacts to each new selection by launching a job on the view model's scope. The job fetches the
 * selection's aggregation and stores it in state. The job handle is kept on the view model.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2.list

import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.timeline.v2.TimelineListInteractor
import unnamed.Selection
import unnamed.StateReducer
import unnamed.ViewModelStateReducer

internal class BaseTimelineListViewModelSubscribeToSelectionUpdatesClosure3(
    private val viewModel: BaseTimelineListViewModel
) : suspend (Selection) -> Unit {

    // Recomputes the aggregation for the new selection, dropping any computation still running.
    override suspend fun invoke(selection: Selection) {
        viewModel.selectionAggregationJob?.cancel()
        // launch returns at once, so invoke does not wait for the aggregation.
        viewModel.selectionAggregationJob = viewModel.scope.launch {
            val aggregation = (viewModel.interactor as TimelineListInteractor).getAggregation(selection)
            viewModel.updateState(StateReducer(25, viewModel, aggregation))
            // A missing or zero-count aggregation gets one extra state update after it is stored.
            if (aggregation == null || aggregation.count == 0) {
                viewModel.updateState(ViewModelStateReducer(viewModel, 6))
            }
        }
    }
}
