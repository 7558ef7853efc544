/*
 * Sends the view model a paging refresh request command on every paging state emission, whatever
 * that state holds.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2.list

import unnamed.PagingState

internal class BaseTimelineListViewModelTimelinePagingDataStateClosure(
    private val viewModel: BaseTimelineListViewModel
) : suspend (PagingState) -> Unit {

    override suspend fun invoke(pagingState: PagingState) {
        viewModel.sendCommand(PagingRefreshRequest(viewModel, 1))
    }
}
