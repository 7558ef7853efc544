/*
 * Handles a cashback tap in a coroutine: it refreshes cashback first, then dispatches a state
 * update and opens the cashback screen.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2

import kotlinx.coroutines.CoroutineScope
import unnamed.StateUpdate

internal class TimelineViewModelOnCashbackClickedClosure(
    private val viewModel: TimelineViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.cashbackInteractor.refreshCashback()
        viewModel.dispatch(StateUpdate(5))
        viewModel.view.openCashback()
    }
}
