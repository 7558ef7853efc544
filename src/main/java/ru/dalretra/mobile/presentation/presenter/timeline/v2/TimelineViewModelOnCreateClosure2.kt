/*
 * Collector that forwards each received balance visibility mode to the view model as a mode state
 * update with code 1.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2

import ru.dalretra.mobile.domain.eventbus.BalanceVisibilityMode
import unnamed.ModeStateUpdate

internal class TimelineViewModelOnCreateClosure2(
    private val viewModel: TimelineViewModel,
) : suspend (BalanceVisibilityMode) -> Unit {

    override suspend fun invoke(mode: BalanceVisibilityMode) {
        viewModel.dispatch(ModeStateUpdate(mode, 1))
    }
}
