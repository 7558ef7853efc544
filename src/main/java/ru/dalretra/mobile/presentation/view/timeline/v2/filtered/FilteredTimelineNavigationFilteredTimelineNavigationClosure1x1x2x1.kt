/*
 * Turns each filtered merchant state into a list command that carries the captured view model and
 * the state's merchant, then dispatches that command.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2.filtered

import ru.dalretra.mobile.presentation.presenter.timeline.v2.list.ListViewModelCommand

import unnamed.FilteredMerchantState
import unnamed.TimelineListViewModel

internal class FilteredTimelineNavigationFilteredTimelineNavigationClosure1x1x2x1(
    private val listViewModel: TimelineListViewModel
) : suspend (FilteredMerchantState) -> Unit {
    override suspend fun invoke(state: FilteredMerchantState) {
        // The same view model is both the command's first argument and the target of the dispatch.
        listViewModel.dispatch(ListViewModelCommand(listViewModel, state.merchant, 3))
    }
}
