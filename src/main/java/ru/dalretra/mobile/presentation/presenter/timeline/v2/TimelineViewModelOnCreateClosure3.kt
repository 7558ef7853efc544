/*
 * Collector that dispatches each received list as a list state update with code 15.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2

import unnamed.ListStateUpdate

internal class TimelineViewModelOnCreateClosure3(
    private val viewModel: TimelineViewModel,
) : suspend (List<*>) -> Unit {

    override suspend fun invoke(list: List<*>) {
        viewModel.dispatch(ListStateUpdate(list, 15))
    }
}
