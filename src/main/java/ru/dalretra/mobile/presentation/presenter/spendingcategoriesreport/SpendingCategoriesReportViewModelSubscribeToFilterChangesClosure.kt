/*
 * Each filter-change signal dispatches a reload request for the view model, created with true.
 */
package ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport

internal class SpendingCategoriesReportViewModelSubscribeToFilterChangesClosure(
    private val viewModel: SpendingCategoriesReportViewModel
) : suspend (Unit) -> Unit {
    override suspend fun invoke(unit: Unit) {
        viewModel.dispatch(ReloadRequest(viewModel, true))
    }
}
