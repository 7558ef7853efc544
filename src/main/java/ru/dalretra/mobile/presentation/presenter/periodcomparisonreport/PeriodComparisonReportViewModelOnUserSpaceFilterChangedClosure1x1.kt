/*
 * Handles a user-space filter change by reloading filters and then report data, the same sequence
 * the data-changed closure runs.
 */
package ru.dalretra.mobile.presentation.presenter.periodcomparisonreport

import kotlinx.coroutines.CoroutineScope

internal class PeriodComparisonReportViewModelOnUserSpaceFilterChangedClosure1x1(private val viewModel:PeriodComparisonReportViewModel) : suspend (CoroutineScope) -> Unit {
   override suspend fun invoke(scope:CoroutineScope) {
      viewModel.fetchFilters()
      viewModel.fetchData()
   }
}
