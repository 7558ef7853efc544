/*
 * Suspend handler that forwards the items carried by each list update to the main list presenter's
 * setItems.
 */
package ru.dalretra.mobile.presentation.view.main.page

import ru.dalretra.mobile.presentation.presenter.timeline.v2.list.main.MainListPresenter

import unnamed.ListUpdate

internal class TimelinePageTimelinePageScreenClosure4x1(
    private val listViewModel: MainListPresenter
) : suspend (ListUpdate) -> Unit {
    override suspend fun invoke(update: ListUpdate) {
        listViewModel.setItems(update.items)
    }
}
