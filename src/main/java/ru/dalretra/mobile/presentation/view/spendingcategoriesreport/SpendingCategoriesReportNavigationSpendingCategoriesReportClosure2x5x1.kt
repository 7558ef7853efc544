/*
 * Suspend handler that unpacks the period, type, groupBy and source of a ReportParams event,
 * builds a ReportCommand with the presenter and the constant 11, and runs it through that
 * presenter's execute.
 */
package ru.dalretra.mobile.presentation.view.spendingcategoriesreport

import ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport.SpendingCategoriesReportPresenter
import unnamed.ReportCommand
import unnamed.ReportParams

internal class SpendingCategoriesReportNavigationSpendingCategoriesReportClosure2x5x1(
    private val viewModel: SpendingCategoriesReportPresenter
) : suspend (ReportParams) -> Unit {
    override suspend operator fun invoke(event: ReportParams) {
        with(event) {
            viewModel.execute(ReportCommand(period, viewModel, type, groupBy, source, 11))
        }
    }
}
