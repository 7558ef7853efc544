/*
 * Suspend handler that answers each refresh event by asking the main list presenter to refresh,
 * ignoring the event's contents.
 */
package ru.dalretra.mobile.presentation.view.main.page

import ru.dalretra.mobile.presentation.presenter.timeline.v2.list.main.MainListPresenter

import unnamed.RefreshEvent

internal class TimelinePageTimelinePageScreenClosure3x1(
    private val listViewModel: MainListPresenter
) : suspend (RefreshEvent) -> Unit {
    override suspend fun invoke(event: RefreshEvent) {
        listViewModel.refresh()
    }
}
