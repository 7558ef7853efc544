/*
 * Suspending callback that turns each search result's merchants into a command and runs that
 * command on the list view model it holds.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2

import ru.dalretra.mobile.presentation.presenter.timeline.v2.list.BaseTimelineListViewModel
import ru.dalretra.mobile.presentation.presenter.timeline.v2.list.ListViewModelCommand
import unnamed.SearchResult

class TimelineNavigationRememberTimelineListViewModelClosure2x2x1(
    private val viewModel: BaseTimelineListViewModel
) : suspend (SearchResult) -> Unit {
    override suspend fun invoke(result: SearchResult) {
        val merchants = result.merchants
        // The command wraps the same view model it runs on, together with the merchants and the
        // fixed value 3.
        viewModel.execute(ListViewModelCommand(viewModel, merchants, 3))
    }
}
