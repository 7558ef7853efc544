/*
 * Suspending handler that takes the value carried by a report-select event and hands it to the
 * view model as the selected period.
 */
package ru.dalretra.mobile.presentation.view.balancetrendreport

import ru.dalretra.mobile.presentation.presenter.balancetrendreport.BalanceTrendReportViewModel
import unnamed.ReportSelectEvent

internal class BalanceTrendReportNavigationBalanceTrendReportClosure2x2x1(
    private val viewModel: BalanceTrendReportViewModel
) : suspend (ReportSelectEvent) -> Unit {
    override suspend fun invoke(event: ReportSelectEvent) {
        // Only event.value is read, and whatever follows the selection is left to the view model.
        viewModel.select(period = event.value)
    }
}
