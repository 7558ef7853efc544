/*
 * Stops the interactor's updates source that the start callable starts; as in the other callables,
 * the scope argument goes unused.
 */
package ru.dalretra.mobile.presentation.presenter.dashboard.incomeoutcomecomparisonwidget

import kotlinx.coroutines.CoroutineScope

internal class IncomeOutcomeComparisonWidgetViewModelOnStopClosure(
    private val viewModel: IncomeOutcomeComparisonWidgetViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.interactor.updates.stop()
    }
}
