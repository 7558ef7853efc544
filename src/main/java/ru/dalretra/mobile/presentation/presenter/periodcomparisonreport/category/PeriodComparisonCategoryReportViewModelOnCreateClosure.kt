/*
 * Sets up the category report when invoked: it applies the given filter, narrows the interactor to
 * one category by id, fetches and emits data, and then starts the loader.
 */
package ru.dalretra.mobile.presentation.presenter.periodcomparisonreport.category

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.periodcomparisonreport.PeriodComparisonReportInteractor

internal class PeriodComparisonCategoryReportViewModelOnCreateClosure(
    private val viewModel: PeriodComparisonCategoryReportViewModel,
    private val filter: ReportFilter,
    private val category: CategoryItem
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.filterManager.apply(filter)
        (viewModel.assistantService as PeriodComparisonReportInteractor).setCategoryFilter(category.id, true)
        // Runs after both filter calls and before the loader starts.
        viewModel.fetchAndEmit()
        (viewModel.assistantService as PeriodComparisonReportInteractor).loader.start()
    }
}
