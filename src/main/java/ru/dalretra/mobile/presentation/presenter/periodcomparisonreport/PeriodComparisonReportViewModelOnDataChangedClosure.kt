/*
 * Reacts to a data change by reloading the view model's filters and then its report data.
 */
package ru.dalretra.mobile.presentation.presenter.periodcomparisonreport

import kotlinx.coroutines.CoroutineScope

internal class PeriodComparisonReportViewModelOnDataChangedClosure(private val viewModel:PeriodComparisonReportViewModel) : suspend (CoroutineScope) -> Unit {
   override suspend fun invoke(scope:CoroutineScope) {
      // Filters are refreshed first, so the following fetchData runs after them.
      viewModel.fetchFilters()
      viewModel.fetchData()
   }
}
