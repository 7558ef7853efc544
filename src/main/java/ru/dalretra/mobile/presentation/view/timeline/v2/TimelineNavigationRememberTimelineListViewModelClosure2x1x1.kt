/*
 * Suspending callback that passes the items of each timeline result it receives to the list view
 * model it was built with.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2

import ru.dalretra.mobile.presentation.presenter.timeline.v2.list.BaseTimelineListViewModel
import unnamed.TimelineResult

class TimelineNavigationRememberTimelineListViewModelClosure2x1x1(
    private val viewModel: BaseTimelineListViewModel
) : suspend (TimelineResult) -> Unit {
    override suspend fun invoke(result: TimelineResult) {
        viewModel.setItems(result.items)
    }
}
