/*
 * Maps the selected chart mode to an analytics label and logs it as a chart event along with the
 * view model's source.
 */
package ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport

import ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport.SpendingCategoriesReportViewModelState.ChartMode
import ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport.Analytics

internal class SpendingCategoriesReportViewModelSetupAnalyticsClosure2(
    private val viewModel: SpendingCategoriesReportViewModel
) : suspend (ChartMode) -> Unit {
    override suspend fun invoke(chartMode: ChartMode) {
        // The when has no else branch, so adding a chart mode stops compiling until the mode gets
        // a label; for example, BAR logs "bars".
        val mode = when (chartMode) {
            ChartMode.PIE -> "pie"
            ChartMode.BAR -> "bars"
            ChartMode.BUBBLE -> "bubbles"
        }

        Analytics.log("chart", mode, viewModel.source, "analytics_spending.view")
    }
}
