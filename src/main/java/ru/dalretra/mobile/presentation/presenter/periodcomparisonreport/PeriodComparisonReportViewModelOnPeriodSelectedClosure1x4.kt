/*
 * Handles a period selection by reloading report data only; unlike the data-changed and
 * filter-changed closures, it does not refetch filters.
 */
package ru.dalretra.mobile.presentation.presenter.periodcomparisonreport

import kotlinx.coroutines.CoroutineScope

internal class PeriodComparisonReportViewModelOnPeriodSelectedClosure1x4(private val viewModel:PeriodComparisonReportViewModel) : suspend (CoroutineScope) -> Unit {
   override suspend fun invoke(scope:CoroutineScope) {
      viewModel.fetchData()
   }
}
