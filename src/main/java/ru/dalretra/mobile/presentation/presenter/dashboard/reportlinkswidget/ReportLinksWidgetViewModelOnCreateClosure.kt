/*
 * Suspending callback bound to a report-links view model; invoking it awaits the model's
 * fetchData, and the scope argument goes unused.
 */
package ru.dalretra.mobile.presentation.presenter.dashboard.reportlinkswidget

import kotlinx.coroutines.CoroutineScope

/**
 * Загрузить начальные данные виджета.
 */
internal class ReportLinksWidgetViewModelOnCreateClosure(
    private val viewModel: ReportLinksWidgetViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.fetchData()
    }
}
