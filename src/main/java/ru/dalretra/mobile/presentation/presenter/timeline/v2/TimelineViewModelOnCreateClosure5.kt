/*
 * Runs as a suspending block that loads two cashback flags one after the other from the presenter
 * and dispatches them to the view model as one CashbackState.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2

import kotlinx.coroutines.CoroutineScope
import unnamed.CashbackState

internal class TimelineViewModelOnCreateClosure5(
    private val viewModel: TimelineViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.dispatch(
            CashbackState(
                first = viewModel.cashbackPresenter.loadFirstFlag(),
                second = viewModel.cashbackPresenter.loadSecondFlag(),
            ),
        )
    }
}
