/*
 * Suspend callback that passes a non-null balance's three values to the timeline view model as one
 * balance update.
 */
package ru.dalretra.mobile.presentation.view.main.page

import kotlinx.coroutines.CoroutineScope

import ru.dalretra.mobile.presentation.presenter.timeline.v2.TimelineViewModel

import unnamed.Balance
import unnamed.BalanceUpdate

internal class TimelinePageTimelinePageScreenClosure2x1(
    private val balance: Balance?,
    private val viewModel: TimelineViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null balance sends nothing, so the view model's state stays as it was.
        balance?.apply {
            viewModel.updateState(
                BalanceUpdate(first, second, third, 21)
            )
        }
    }
}
