/*
 * Suspend handler that takes a FilteredTimelineEntries event and passes its entries list unchanged
 * to the timeline list presenter through setEntries.
 */
package ru.dalretra.mobile.presentation.view.spendingcategoriesreport

import unnamed.FilteredTimelineEntries
import unnamed.TimelineListPresenter

internal class SpendingCategoriesReportNavigationFilteredTimelineListEntryViewModelClosure1x2x1x1(
    private val presenter: TimelineListPresenter,
) : suspend (FilteredTimelineEntries) -> Unit {
    override suspend operator fun invoke(event: FilteredTimelineEntries) {
        presenter.setEntries(event.entries)
    }
}
