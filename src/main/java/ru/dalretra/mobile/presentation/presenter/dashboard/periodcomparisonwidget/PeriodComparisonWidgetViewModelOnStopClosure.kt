/*
 * Stops watching the period comparison report for changes by calling stopObservingChanges on the
 * updates of the view model's interactor.
 */
package ru.dalretra.mobile.presentation.presenter.dashboard.periodcomparisonwidget

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.periodcomparisonreport.PeriodComparisonReportInteractor

internal class PeriodComparisonWidgetViewModelOnStopClosure(
    private val viewModel: PeriodComparisonWidgetViewModel
) : suspend (CoroutineScope) -> Unit {

    /**
     * The cast has the same requirement as in the start closure, because both closures must reach
     * the same updates object.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // The view model keeps the interactor behind its interface type
        (viewModel.interactor as PeriodComparisonReportInteractor).updates.stopObservingChanges()
    }
}
