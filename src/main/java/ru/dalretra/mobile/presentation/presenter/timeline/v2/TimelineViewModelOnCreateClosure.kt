/*
 * Collector that dispatches each received list as a list state update with code 14.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2

import unnamed.ListStateUpdate

internal class TimelineViewModelOnCreateClosure(
    private val viewModel: TimelineViewModel,
) : suspend (List<*>) -> Unit {

    override suspend fun invoke(list: List<*>) {
        viewModel.dispatch(ListStateUpdate(list, 14))
    }
}
