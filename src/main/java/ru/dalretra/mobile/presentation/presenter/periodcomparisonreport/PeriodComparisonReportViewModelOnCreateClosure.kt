/*
 * Runs the view model's startup sequence as a suspend function over a coroutine scope: it seeds
 * defaults from the two periods, loads the report, then subscribes to changes.
 */
package ru.dalretra.mobile.presentation.presenter.periodcomparisonreport

import app.dalretra.period.Period2
import kotlinx.coroutines.CoroutineScope

internal class PeriodComparisonReportViewModelOnCreateClosure(private val viewModel:PeriodComparisonReportViewModel, private val period:Period2, private val basePeriod:Period2) : suspend (CoroutineScope) -> Unit {
   override suspend fun invoke(scope:CoroutineScope) {
      // Called before fetchData so the first load runs with these defaults in place.
      viewModel.initDefaults(period , basePeriod)
      viewModel.fetchData()
      // Start listening for data changes once the first report is loaded
      viewModel.interactor.dataSource.subscribe()
   }
}
