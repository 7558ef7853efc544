/*
 * Suspending block that refetches the view model's data, then passes the current period and its
 * presets to the first report-links widget it finds.
 */
package ru.dalretra.mobile.presentation.presenter.dashboard

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.presentation.presenter.dashboard.reportlinkswidget.ReportLinksWidget

internal class DashboardViewModelOnDataChangedClosure(
    private val viewModel: DashboardViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.fetchData()
        // Read only after fetchData returns.
        val periodControl = viewModel.periodControl
        (viewModel.widgets.values.find { it is ReportLinksWidget } as? ReportLinksWidget)?.let { widget ->
            val presets = periodControl.presets
            // Skipped when no widget is a ReportLinksWidget, leaving only the fetch.
            widget.setPeriod(periodControl.currentPeriod, presets)
        }
    }
}
