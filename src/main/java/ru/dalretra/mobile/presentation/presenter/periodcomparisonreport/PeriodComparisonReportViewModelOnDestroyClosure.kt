/*
 * Stops listening for changes by unsubscribing the interactor's data source, undoing the subscribe
 * made by the on-create closure.
 */
package ru.dalretra.mobile.presentation.presenter.periodcomparisonreport

import kotlinx.coroutines.CoroutineScope

internal class PeriodComparisonReportViewModelOnDestroyClosure(private val viewModel:PeriodComparisonReportViewModel) : suspend (CoroutineScope) -> Unit {
   override suspend fun invoke(scope:CoroutineScope) {
      viewModel.interactor.dataSource.unsubscribe()
   }
}
