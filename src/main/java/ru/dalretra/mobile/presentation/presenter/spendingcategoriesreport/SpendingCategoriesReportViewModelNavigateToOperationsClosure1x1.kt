/*
 * Builds and emits the event that opens the operations behind one report category. It shifts the
 * report's period by the state's offset and asks the interactor for a matching operations filter.
 * It adds the formatted category title, the report type, the comparison difference mode and an
 * income-or-expense flag, then emits the result on the view model's events.
 */
package ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport.ReportInteractor
import unnamed.CategoryReportKey
import unnamed.GroupReportKey
import unnamed.ReportCategoryItem
import ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport.ReportUpdate
import unnamed.SpendingReportState

internal class SpendingCategoriesReportViewModelNavigateToOperationsClosure1x1(
    private val viewModel: SpendingCategoriesReportViewModel,
    private val state: SpendingReportState,
    private val category: ReportCategoryItem
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Without a period there is nothing to filter by, so no event is emitted.
        val p = state.period ?: return
        // Set for group keys and for category keys that carry an id
        val key = category.reportKey
        val incomeOrExpense = key is GroupReportKey ||
                (key is CategoryReportKey && key.categoryId != null)
        // The difference mode is null when the state has no comparison or its settings are null.
        val data = ReportUpdate(
            (viewModel.interactor as ReportInteractor).getOperationsFilter(
                p.shift(state.periodOffset),
                category.reportKey,
            ),
            viewModel.formatter.formatTitle(category),
            state.reportType,
            state.comparison?.settings?.differenceCalculationMode,
            incomeOrExpense,
        )

        // The boolean returned by tryEmit is ignored, so a refused event is not retried.
        viewModel.events.tryEmit(data)
    }
}
