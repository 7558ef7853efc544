/*
 * Refreshes the category report by calling the view model's fetchAndEmit each time it is invoked
 * as a suspend block.
 */
package ru.dalretra.mobile.presentation.presenter.periodcomparisonreport.category

import kotlinx.coroutines.CoroutineScope

internal class PeriodComparisonCategoryReportViewModelOnDataChangedClosure(
    private val viewModel: PeriodComparisonCategoryReportViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.fetchAndEmit()
    }
}
