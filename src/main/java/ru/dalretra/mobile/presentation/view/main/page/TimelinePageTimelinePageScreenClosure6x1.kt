/*
 * Suspend handler that passes each list-items update unchanged to the main list presenter's
 * applyUpdate.
 */
package ru.dalretra.mobile.presentation.view.main.page

import ru.dalretra.mobile.presentation.presenter.timeline.v2.list.main.MainListPresenter

import unnamed.ListItemsUpdate

internal class TimelinePageTimelinePageScreenClosure6x1(
    private val listViewModel: MainListPresenter
) : suspend (ListItemsUpdate) -> Unit {
    override suspend fun invoke(update: ListItemsUpdate) {
        listViewModel.applyUpdate(update)
    }
}
