package ru.dalretra.mobile.presentation.view.incomeoutcomecomparisonreport

import ru.dalretra.mobile.presentation.presenter.incomeoutcomecomparisonreport.IncomeOutcomeComparisonReportViewModel
import unnamed.ItemEvent

// Forwards the month of a selected item to the view model.
internal class IncomeOutcomeComparisonReportNavigationIncomeOutcomeComparisonReportClosure2x4x1(
    private val viewModel: IncomeOutcomeComparisonReportViewModel
) : suspend (ItemEvent) -> Unit {
    /**
     * Only the month of the event is passed on; other event fields are dropped here.
     */
    override suspend fun invoke(event: ItemEvent) {
        // Suspends until the view model's handler returns, so callers wait on it.
        viewModel.onMonthSelected(event.month)
    }
}
