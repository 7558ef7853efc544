/*
 * Suspending block, run with a coroutine scope, that listens for changes to a widget's period and
 * hands each change to a ChangeCollector built around the view model.
 */
package ru.dalretra.mobile.presentation.presenter.dashboard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.drop
import ru.dalretra.mobile.presentation.presenter.dashboard.reportlinkswidget.ReportLinksWidget
import unnamed.ChangeCollector
import unnamed.DashboardWidget

/**
 * At runtime vm must be a ReportLinksWidget, because invoke casts it without a check.
 */
internal class DashboardViewModelInitPeriodControlIfNeededClosure(
    private val vm: DashboardWidget,
    private val viewModel: DashboardViewModel
) : suspend (CoroutineScope) -> Unit {

    /**
     * Suspends for as long as the period flow keeps emitting, and never uses the scope argument.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // The current value is skipped; only later changes are collected.
        (vm as ReportLinksWidget).periodFlow
            .drop(1)
            .collect(ChangeCollector(viewModel, 3))
    }
}
