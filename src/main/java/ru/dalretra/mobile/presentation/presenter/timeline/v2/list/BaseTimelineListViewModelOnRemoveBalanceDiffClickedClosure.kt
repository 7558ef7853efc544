/*
 * Removes one captured balance difference through the view model's balance-diff interactor when
 * run as a suspend block; nothing is shown or returned afterwards.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2.list

import kotlinx.coroutines.CoroutineScope
import unnamed.BalanceDiff

internal class BaseTimelineListViewModelOnRemoveBalanceDiffClickedClosure(
    private val viewModel: BaseTimelineListViewModel,
    private val diff: BalanceDiff,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.balanceDiffInteractor.remove(diff)
    }
}
