/*
 * Suspend handler that turns each merchant update into a list command and runs it on the main list
 * presenter.
 */
package ru.dalretra.mobile.presentation.view.main.page

import ru.dalretra.mobile.presentation.presenter.timeline.v2.list.ListViewModelCommand
import ru.dalretra.mobile.presentation.presenter.timeline.v2.list.main.MainListPresenter

import unnamed.MerchantUpdate

internal class TimelinePageTimelinePageScreenClosure5x1(
    private val listViewModel: MainListPresenter
) : suspend (MerchantUpdate) -> Unit {
    override suspend fun invoke(update: MerchantUpdate) {
        // The presenter is both an argument of the command and the one executing it.
        listViewModel.execute(ListViewModelCommand(listViewModel, update.merchant, 3))
    }
}
