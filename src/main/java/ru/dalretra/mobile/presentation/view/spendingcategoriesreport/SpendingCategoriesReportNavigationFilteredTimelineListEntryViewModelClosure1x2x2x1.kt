/*
 * Suspend handler for a MerchantSelection event that wraps the presenter, the selected merchant
 * and the constant 3 in a ListViewModelCommand and hands that command back to the same presenter's
 * execute.
 */
package ru.dalretra.mobile.presentation.view.spendingcategoriesreport

import ru.dalretra.mobile.presentation.presenter.timeline.v2.list.ListViewModelCommand
import unnamed.MerchantSelection
import unnamed.TimelineListPresenter

internal class SpendingCategoriesReportNavigationFilteredTimelineListEntryViewModelClosure1x2x2x1(
    private val presenter: TimelineListPresenter,
) : suspend (MerchantSelection) -> Unit {
    override suspend operator fun invoke(event: MerchantSelection) {
        presenter.execute(ListViewModelCommand(presenter, event.merchant, 3))
    }
}
