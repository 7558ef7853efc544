/*
 * Sends the view model a StateUpdate, built from the view model and the fixed value 4, through its
 * updateState.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2.list

import kotlinx.coroutines.CoroutineScope
import unnamed.StateUpdate

internal class BaseTimelineListViewModelOnSelectAllClickedClosure(
    private val viewModel: BaseTimelineListViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.updateState(StateUpdate(viewModel, 4))
    }
}
