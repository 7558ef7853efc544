/*
 * A suspend handler bound to the report view model; for each ItemSelection it forwards only
 * selection.item to onItemSelected.
 */
package ru.dalretra.mobile.presentation.view.periodcomparisonreport

import ru.dalretra.mobile.presentation.presenter.periodcomparisonreport.PeriodComparisonReportViewModel
import unnamed.ItemSelection

internal class PeriodComparisonReportNavigationPeriodComparisonReportClosure2x2x1(
    private val viewModel: PeriodComparisonReportViewModel,
) : suspend (ItemSelection) -> Unit {
    override suspend fun invoke(selection: ItemSelection) {
        viewModel.onItemSelected(selection.item)
    }
}
