/*
 * A suspend handler that unpacks a PairSelection and calls onPairSelected on the captured report
 * view model, first value before second.
 */
package ru.dalretra.mobile.presentation.view.periodcomparisonreport

import ru.dalretra.mobile.presentation.presenter.periodcomparisonreport.PeriodComparisonReportViewModel
import unnamed.PairSelection

internal class PeriodComparisonReportNavigationPeriodComparisonReportClosure2x3x1(
    private val viewModel: PeriodComparisonReportViewModel,
) : suspend (PairSelection) -> Unit {
    override suspend fun invoke(selection: PairSelection) {
        viewModel.onPairSelected(selection.first, selection.second)
    }
}
