/*
 * Collects the interactor's selection stream and turns each selection into a state reducer applied
 * to the view model.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2.list

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import ru.dalretra.mobile.domain.interactor.timeline.v2.TimelineListInteractor
import unnamed.StateReducer

internal class BaseTimelineListViewModelSubscribeToSelectionUpdatesClosure(
    private val viewModel: BaseTimelineListViewModel
) : suspend CoroutineScope.() -> Unit {

    /**
     * collectLatest suspends for as long as the stream runs, and it cancels work on an older
     * selection when a newer one arrives.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        (viewModel.interactor as TimelineListInteractor).selections.collectLatest { selection ->
            viewModel.updateState(StateReducer(24, viewModel, selection))
        }
    }
}
