/*
 * Starts watching the period comparison report for changes by calling observeChanges on the
 * updates of the view model's interactor.
 */
package ru.dalretra.mobile.presentation.presenter.dashboard.periodcomparisonwidget

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.periodcomparisonreport.PeriodComparisonReportInteractor

internal class PeriodComparisonWidgetViewModelOnStartClosure(
    private val viewModel: PeriodComparisonWidgetViewModel
) : suspend (CoroutineScope) -> Unit {

    /**
     * The cast throws ClassCastException if the interactor is any other implementation. The stop
     * closure calls stopObservingChanges on the same updates object.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // The view model keeps the interactor behind its interface type
        (viewModel.interactor as PeriodComparisonReportInteractor).updates.observeChanges()
    }
}
