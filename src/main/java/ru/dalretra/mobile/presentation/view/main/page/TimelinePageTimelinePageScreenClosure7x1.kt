/*
 * Suspend handler that rebuilds each filter update as a FilterChanged value from its filter,
 * categories and period, then applies it to the main list presenter.
 */
package ru.dalretra.mobile.presentation.view.main.page

import ru.dalretra.mobile.presentation.presenter.timeline.v2.list.main.MainListPresenter

import unnamed.FilterChanged
import unnamed.FilterUpdate

internal class TimelinePageTimelinePageScreenClosure7x1(
    private val listViewModel: MainListPresenter
) : suspend (FilterUpdate) -> Unit {
    override suspend fun invoke(update: FilterUpdate) {
        listViewModel.applyUpdate(
            FilterChanged(update.filter, update.categories, update.period)
        )
    }
}
